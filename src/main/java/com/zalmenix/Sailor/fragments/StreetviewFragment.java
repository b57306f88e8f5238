/*
 * Shows a Street View panorama at a club's coordinates, taken from the ClubDetail passed under
 * "club_detail". onCreateView inflates the layout, reads the coordinates and asks the
 * StreetViewPanoramaView for its panorama; once it is ready the panorama is moved to the club, and
 * a change listener opens a blocking dialog that leads back when no imagery is found there.
 * Because the panorama is a plain view, this fragment forwards onCreate, onResume, onPause and
 * onSaveInstanceState to it. The back control and the dialog both call the activity's back
 * handling, and onResume only warns with a toast when offline.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.utils.Preferences;

public class StreetviewFragment extends Fragment {
    /**
     * Set in onCreateView and then used by onResume, onPause and onSaveInstanceState, so those
     * lifecycle calls depend on onCreateView having run first.
     */
    public StreetViewPanoramaView mStreetViewPanoramaView;
    /**
     * Static and shared across instances; any earlier view is detached from its parent before a
     * new one is inflated.
     */
    public static View rootView;
    RelativeLayout rlStreetviewBack;
    ClubDetail clubDetail;
    Preferences pre;
    Connectivity cd;
    Boolean isInternetPresent = false;
    double lat, longitude;
    /**
     * Set to 1 on every onCreateView; nothing in this class reads or clears it.
     */
    public static int street_fragment_back_flag;
    FirebaseAnalytics firebaseAnalytics;

    public StreetviewFragment() {
        setHasOptionsMenu(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {

            // The club is read before inflation, so if inflation throws, the swallowed
            // InflateException still leaves clubDetail set while rootView keeps its earlier value.
            clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
            rootView = inflater.inflate(R.layout.fragmentstreetview, container,
                    false);
        } catch (InflateException e) {
        }


        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "StreetviewFragment", "StreetviewFragment");


        cd = new Connectivity();
        pre = new Preferences(getActivity());
        setupViews();
        addListeners();
        lat = clubDetail.getLatitude();
        longitude = clubDetail.getLongitude();

        street_fragment_back_flag = 1;

        mStreetViewPanoramaView = (StreetViewPanoramaView) rootView.findViewById(R.id.steet_view_panorama);
        // The Bundle given to onCreateView is passed on, so the panorama can restore whatever
        // onSaveInstanceState stored into it.
        mStreetViewPanoramaView.onCreate(savedInstanceState);

        mStreetViewPanoramaView.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
            @Override
            public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                // Setting the position makes the panorama look for imagery near the club; the
                // listener registered next reports the outcome.
                panorama.setPosition(new LatLng(lat, longitude));
                panorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
                    @Override
                    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) {

                        // A null location means no panorama was found near the point; a location
                        // without links is treated the same way, so either case ends in the
                        // dialog.
                        if(streetViewPanoramaLocation == null || streetViewPanoramaLocation.links == null){
                            showNotAvailableDialog();
                        }
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded after super.onResume, while onPause does the reverse and forwards before
        // calling super.
        mStreetViewPanoramaView.onResume();
        isInternetPresent = Connectivity.isConnected(getActivity());
        if (!isInternetPresent) {
            Toast.makeText(getActivity(), getString(R.string.check_connection),
                    Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void onPause() {
        mStreetViewPanoramaView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mStreetViewPanoramaView.onSaveInstanceState(outState);
    }

    /**
     * Not cancelable, so its single button, labelled with the cancel string, is the only way to
     * close it, and that button leaves the screen through onBackPressed.
     */
    public void showNotAvailableDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(getString(R.string.not_available_in_street_view));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getActivity().onBackPressed();
                    }
                });
        alert.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    public void setupViews() {

        rlStreetviewBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_streetview_back);

    }

    public void addListeners() {
        rlStreetviewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getActivity().onBackPressed();

            }
        });
    }

}
