// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has. The stand-in needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
