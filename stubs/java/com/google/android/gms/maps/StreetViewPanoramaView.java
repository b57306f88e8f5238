// Stand-in for Google Maps (play-services-maps): the panoramas are drawn by Google Play services, a
// host that no machine here has. See StreetViewPanorama.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A Street View panorama as a view: a plain grey area. Its host forwards the lifecycle calls;
 * they have nothing to do here.
 */
public class StreetViewPanoramaView extends TextView {

    private final StreetViewPanorama panorama = new StreetViewPanorama(this);

    public StreetViewPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF5A6670);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /**
     * Lifecycle calls do nothing in this stub; the real view must have them forwarded, onCreate
     * first, to load and show the panorama.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Hands the callback the panorama on the main thread, once this view is shown. */
    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        post(() -> callback.onStreetViewPanoramaReady(panorama));
    }
}
