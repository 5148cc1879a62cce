// Stand-in for the Google Maps SDK (README.md): where the camera looks, how close, and its bearing in degrees.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
