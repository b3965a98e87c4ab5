package com.obmerel.worker.news;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.socktest.ClientService;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** An approved worker on MainActivity with a location fix at (lon, lat), its order socket bound and verified as on a device. */
public final class Nearby {
    private Nearby() {}

    public static String wuid;

    public static Activity main(String phone, double lon, double lat) throws Exception {
        JSONObject worker = Screens.newWorker(phone);
        wuid = worker.getString("wuid");
        Screens.hook("/standin/hook/review?wuid=" + wuid + "&state=1");
        Screens.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        ClientService s = Robolectric.setupService(ClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class), s.onBind(null));
        Activity main = Screens.startAs(worker);
        Screens.until(() -> MainActivity.lon == lon && ClientService.isTokenVerified);
        return main;
    }

    /** The text of view id in a screen or a view. */
    public static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** A customer's question (the hook's other params in more) at (lon, lat); its id. */
    public static int question(String text, double lon, double lat, String more) throws Exception {
        return new JSONObject(Screens.hook("/standin/hook/question?title=T&text=" + enc(text) + "&name=" + enc("张女士")
                + "&addr=" + enc("西湖区") + "&lon=" + lon + "&lat=" + lat + more)).getInt("newsid");
    }

    public static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }
}
