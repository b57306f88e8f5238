// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has. See GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory: the position the camera goes to.
 */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
