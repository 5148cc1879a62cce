// Stand-in for the Google Maps SDK (README.md): what a new marker is to be; the map draws
// nothing, so z-index, anchor and icon are not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    float rotation;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
