// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has. See com.google.android.gms.maps.GoogleMap, which makes markers.
package com.google.android.gms.maps.model;

/**
 * A pin on a map.
 */
public final class Marker {

    private final LatLng position;
    private final Runnable showInfoWindow;

    public Marker(LatLng position, Runnable showInfoWindow) {
        this.position = position;
        this.showInfoWindow = showInfoWindow;
    }

    /**
     * Fixed at creation; the real marker can be moved with setPosition, which this stub lacks.
     */
    public LatLng getPosition() {
        return position;
    }

    /** Shows the marker's title above it, when it has one. */
    public void showInfoWindow() {
        showInfoWindow.run();
    }
}
