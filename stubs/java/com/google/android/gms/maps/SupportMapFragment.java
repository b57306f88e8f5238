// Stand-in for Google Maps (play-services-maps): the maps are drawn by Google Play services, a host
// that no machine here has. The fragment's view is a MapView.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A map as a fragment, as a layout's fragment tag names it.
 */
public class SupportMapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getMapAsync reads this view, so here it fails if called before onCreateView, unlike the
        // real fragment.
        return new MapView(inflater.getContext());
    }

    /** Hands the callback the map on the main thread, once the view is shown. */
    public void getMapAsync(OnMapReadyCallback callback) {
        ((MapView) getView()).getMapAsync(callback);
    }
}
