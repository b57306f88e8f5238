// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has. The stand-in's pins are drawn in one solid colour.
package com.google.android.gms.maps.model;

/**
 * A pin's look.
 */
public final class BitmapDescriptor {

    private final int color;

    BitmapDescriptor(int color) {
        this.color = color;
    }

    /**
     * The real class has no getColor.
     */
    public int getColor() {
        return color;
    }
}
