// Stand-in for Google Maps (play-services-maps): the panoramas are drawn by Google Play services, a
// host that no machine here has. The panorama is a plain area that shows its position.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

/**
 * A Street View panorama on a StreetViewPanoramaView.
 */
public class StreetViewPanorama {

    private final TextView view;
    private OnStreetViewPanoramaChangeListener onChangeListener;

    StreetViewPanorama(TextView view) {
        this.view = view;
    }

    /**
     * Moves to the position and, on the main thread after this call, tells the change listener of
     * the panorama there (one without links to others).
     */
    public void setPosition(LatLng position) {
        view.setText(position.latitude + ", " + position.longitude);
        view.post(() -> {
            if (onChangeListener != null) {
                // Always reports the requested position with no links; the real panorama reports
                // the nearest panorama it finds, with its links, or a null location when none is
                // found.
                onChangeListener.onStreetViewPanoramaChange(new StreetViewPanoramaLocation(new StreetViewPanoramaLink[0], position));
            }
        });
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        onChangeListener = listener;
    }

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }
}
