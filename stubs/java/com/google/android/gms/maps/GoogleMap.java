// Stand-in for Google Maps' GoogleMap: keeps its markers and camera position for tests to read.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public final List<Marker> markers = new ArrayList<Marker>();
    public CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);

    private final View view;
    private OnCameraChangeListener onCameraChangeListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * Unlike Google Maps, which animates animateCamera and calls the camera change listener after
     * each camera move, this stub sets the position at once and calls no listener here.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(view.getWidth(), view.getHeight());
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.apply(view.getWidth(), view.getHeight());
    }

    void onLaidOut() {
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }
}
