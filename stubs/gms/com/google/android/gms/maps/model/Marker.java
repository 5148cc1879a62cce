// Stand-in for the Google Maps SDK (README.md): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private float rotation;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Only stores the angle in this stub; the SDK also turns the drawn marker.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
