// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has. This view is the plain area GoogleMap draws on.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A map as a view. Its host forwards onCreate and onResume; they have nothing to do here.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty: the library's view shows no map until onCreate is forwarded, while this map works
     * without it.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    /** Hands the callback the map on the main thread, once this view is shown. */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.placePins();
    }
}
