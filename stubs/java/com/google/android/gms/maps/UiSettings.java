// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has. The plain map has no controls or gestures: the flags are only kept.
package com.google.android.gms.maps;

/**
 * The map's controls and gestures that are turned on.
 */
public final class UiSettings {

    /**
     * All flags start false here; the real settings start with the gestures, the compass and the
     * my-location button turned on.
     */
    boolean zoomControlsEnabled;
    boolean myLocationButtonEnabled;
    boolean compassEnabled;
    boolean rotateGesturesEnabled;
    boolean zoomGesturesEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
