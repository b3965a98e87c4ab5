// Stand-in of the Tencent location SDK: one fix, taken from Android's own Location and Geocoder.
package com.tencent.map.geolocation;

public class TencentLocation {
    private final double latitude, longitude;
    private final String city, street;

    TencentLocation(double latitude, double longitude, String city, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }
}
