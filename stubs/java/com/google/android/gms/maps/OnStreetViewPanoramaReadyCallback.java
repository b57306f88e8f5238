// Stand-in for Google Maps (play-services-maps): the panoramas are drawn by Google Play services, a
// host that no machine here has. See StreetViewPanorama.
package com.google.android.gms.maps;

/**
 * Told when a Street View panorama can be used.
 */
public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
