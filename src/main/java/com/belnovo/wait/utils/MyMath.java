package com.belnovo.wait.utils;

import com.google.android.gms.maps.model.LatLng;

public class MyMath {
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * The point the given metres north and east of start (negative values go south and west).
     */
    public static LatLng move(LatLng start, double toNorth, double toEast) {
        double latitude = start.latitude + Math.toDegrees(toNorth / EARTH_RADIUS);
        double longitude = start.longitude + Math.toDegrees(toEast / (EARTH_RADIUS * Math.cos(Math.toRadians(start.latitude))));
        return new LatLng(latitude, longitude);
    }
}
