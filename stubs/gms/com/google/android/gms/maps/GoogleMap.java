// Stand-in for the Google Maps SDK (README.md): draws nothing, and keeps the markers,
// polylines, camera and listeners that the app gives it where a test can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(null, 2f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveListener cameraMoveListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns nothing in this stub, unlike the Maps SDK, which returns the Polyline it adds.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom, cameraPosition.bearing);
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        return style != null;
    }

    /**
     * Does nothing in this stub, while the Maps SDK uses the padding to keep controls and the
     * camera's centre clear of overlaid views.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    /** A tap on a marker, passed to the click listener as the real map does; true if consumed. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }
}
