// Stand-in for Google Maps' BitmapDescriptorFactory (what MapActivity calls).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
