/*
 * Shows a club's location on a satellite Google map. onCreateView reads the ClubDetail passed
 * under "club_detail", copies its latitude and longitude into fields, and asks the embedded map
 * fragment for its map. onMapReady later drops a marker at that point and zooms the camera to it,
 * so the fields must be filled before that asynchronous callback runs. onResume checks
 * connectivity and only warns with a toast, and a back control in the layout calls the activity's
 * back handling.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.utils.Preferences;

public class SiteviewFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Static, so it outlives a single instance; onCreateView detaches any earlier view from its
     * parent before replacing it.
     */
    public static View rootView;
    RelativeLayout rlSiteviewBack;
    ClubDetail clubDetail;
    Preferences pre;
    Connectivity cd;
    Boolean isInternetPresent = false;
    double latitude, longitude;
    /**
     * Set to 1 on every onCreateView; nothing in this class reads or clears it.
     */
    public static int site_fragment_back_flag;
    GoogleMap map;
    FirebaseAnalytics firebaseAnalytics;

    public SiteviewFragment() {
        setHasOptionsMenu(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation throws InflateException, the exception is swallowed and rootView keeps its
        // earlier value.
        try {
            rootView = inflater.inflate(R.layout.fragmentsiteveiw, container,
                    false);
            clubDetail = (ClubDetail) getArguments().getSerializable(
                    "club_detail");
        } catch (InflateException e) {
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "SiteviewFragment", "SiteviewFragment");


        cd = new Connectivity();
        pre = new Preferences(getActivity());
        // setupViews has to follow inflation and addListeners has to follow setupViews, since each
        // uses what the step before it set.
        setupViews();
        addListeners();
        // The coordinates are stored before the map request below, because onMapReady places the
        // marker and camera from these fields.
        latitude = clubDetail.getLatitude();
        longitude = clubDetail.getLongitude();
        site_fragment_back_flag = 1;

        try {
            initilizeMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connectivity is checked on each resume; without a connection the map is still requested
        // and only a toast is shown.
        isInternetPresent = Connectivity.isConnected(getActivity());
        initilizeMap();

        if (!isInternetPresent) {
            Toast.makeText(getActivity(), getString(R.string.check_connection),
                    Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Below API 15 the map fragment is looked up in this fragment's own manager, otherwise in the
     * child manager that holds fragments nested in this layout, and it is found by the id
     * R.id.map.
     */
    private SupportMapFragment getMapFragment() {
        FragmentManager fm = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            fm = getFragmentManager();
        } else {
            fm = getChildFragmentManager();
        }

        return (SupportMapFragment) fm.findFragmentById(R.id.map);
    }

    /**
     * Asks for the map only while none has been delivered, so the calls from onCreateView and
     * onResume stop requesting once onMapReady has stored it.
     */
    private void initilizeMap() {
        if (map == null) {
            getMapFragment().getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Satellite imagery, with zoom buttons, compass, rotate gestures and pinch zoom all
        // enabled.
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);

        map.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude)));

        // Animates to the club's point rather than jumping, at zoom level 18.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    public void setupViews() {

        rlSiteviewBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_siteview_back);
    }

    public void addListeners() {
        rlSiteviewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getActivity().onBackPressed();

            }
        });
    }

}
