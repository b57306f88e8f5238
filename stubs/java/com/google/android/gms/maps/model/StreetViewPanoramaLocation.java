// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has. See com.google.android.gms.maps.StreetViewPanorama.
package com.google.android.gms.maps.model;

/**
 * A panorama's place and its links to the panoramas beside it.
 */
public class StreetViewPanoramaLocation {

    public final StreetViewPanoramaLink[] links;
    public final LatLng position;

    /**
     * The real location also carries a panorama id, which this stub omits.
     */
    public StreetViewPanoramaLocation(StreetViewPanoramaLink[] links, LatLng position) {
        this.links = links;
        this.position = position;
    }
}
