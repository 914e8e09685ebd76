// Stand-in for Google Maps' Marker: a marker on the map, its fields readable by tests.
package com.google.android.gms.maps.model;

public final class Marker {

    public final LatLng position;
    public final String title;
    public final String snippet;
    public final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }
}
