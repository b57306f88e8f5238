// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has.
package com.google.android.gms.maps.model;

/**
 * A place in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Stored as given; the real class clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
