// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has.
package com.google.android.gms.maps.model;

/**
 * A way from one panorama to the next. The stand-in's panoramas have none.
 */
public final class StreetViewPanoramaLink {
}
