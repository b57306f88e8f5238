// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0;
    public static final float HUE_AZURE = 210;

    private BitmapDescriptorFactory() {
    }

    /** A pin of the given hue, dark enough for white text. */
    public static BitmapDescriptor defaultMarker(float hue) {
        // A flat colour here, not the real tinted pin image.
        return new BitmapDescriptor(Color.HSVToColor(new float[]{hue, 1, 0.7f}));
    }
}
