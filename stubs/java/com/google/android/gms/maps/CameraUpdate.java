// Stand-in for Google Maps' CameraUpdate: fits bounds into the map's size (Web Mercator, 256-pixel tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(int width, int height) {
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude))
                / (2 * Math.PI);
        double zoomX = log2((width - 2 * padding) / 256.0 / lngFraction);
        double zoomY = log2((height - 2 * padding) / 256.0 / latFraction);
        // The zoom is left unclamped. Google Maps keeps the camera between its minimum and maximum
        // zoom levels.
        return new CameraPosition(bounds.getCenter(), (float) Math.min(zoomX, zoomY));
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
