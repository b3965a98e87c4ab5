// Stand-in of the Tencent location SDK: hands on to Android's LocationManager (the last known fix
// when the request allows the cache, then its updates at the request's interval) and Geocoder.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final LocationManager manager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new TencentLocationManager(context.getApplicationContext());
        return instance;
    }

    /** 0 when the updates start, 1 when no provider is on or the permission is missing. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        LocationListener l = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(location, listener);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusUpdate(provider, status, "");
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Location last = null;
        boolean started = false;
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!manager.isProviderEnabled(provider)) continue;
                manager.requestLocationUpdates(provider, request.interval, 0, l, Looper.getMainLooper());
                started = true;
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
            }
        } catch (SecurityException e) {
            return 1;
        }
        if (!started) return 1;
        listeners.put(listener, l);
        if (request.allowCache && last != null) {
            final Location fix = last;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.containsKey(listener)) deliver(fix, listener);
                }
            });
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener l = listeners.remove(listener);
        if (l != null) manager.removeUpdates(l);
    }

    private void deliver(Location location, TencentLocationListener listener) {
        String city = "", street = "";
        try {
            if (Geocoder.isPresent()) {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    city = a.getLocality() == null ? "" : a.getLocality();
                    street = a.getThoroughfare() == null ? "" : a.getThoroughfare();
                }
            }
        } catch (Exception e) {
            // no address for this fix: city and street stay empty
        }
        listener.onLocationChanged(new TencentLocation(location.getLatitude(), location.getLongitude(), city, street), 0, "");
    }
}
