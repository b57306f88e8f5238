/*
 * Shows a club's location on a map. onCreateView reads the ClubDetail from the "club_detail"
 * argument, records the screen view, wires the back button and caches the coordinates.
 * onViewCreated then starts the MapView and requests the map asynchronously, so onMapReady reads
 * coordinates that are already set and uses the club's long name as the marker title.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.utils.Preferences;

public class AddressMapFragment extends Fragment implements OnMapReadyCallback {

    GoogleMap mGoogleMap;
    MapView mvAddressMapFragment;
    FirebaseAnalytics firebaseAnalytics;
    RelativeLayout rlAddressMapFragmentBack;
    ClubDetail clubDetail;
    View rootView;
    double latitude, longitude;
    Preferences pre;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentaddressmap, container, false);
        // Requires arguments holding a ClubDetail under "club_detail"; without them getArguments
        // returns null and this line throws.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The cast assumes the fragment is attached to an Activity context.
        firebaseAnalytics.setCurrentScreen(((Activity) getContext()), "AddressMapFragment", "AddressMapFragment");
        pre = new Preferences(getActivity());
        // setupViews must run first, because addListeners uses the back layout it finds.
        setupViews();
        addListeners();

        latitude = clubDetail.getLatitude();
        longitude = clubDetail.getLongitude();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mvAddressMapFragment = rootView.findViewById(R.id.mvAddressMapFragment);
        if (mvAddressMapFragment != null) {

            // A MapView must be created and resumed before it draws; null means no saved map state
            // is restored.
            mvAddressMapFragment.onCreate(null);
            mvAddressMapFragment.onResume();
            mvAddressMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng latLng = new LatLng(latitude, longitude);
        String title = clubDetail.getLongName();

        MapsInitializer.initialize(getContext());
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

// Add a marker at the club and move the camera
        mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(title).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        // Zoom 10 frames roughly a city, bearing 0 keeps north up and tilt 45 gives an angled
        // view.
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(10).bearing(0).tilt(45).build()));
    }

    public void setupViews() {
        rlAddressMapFragmentBack = rootView.findViewById(R.id.relative_layout_address_map_fragment_back);
    }

    public void addListeners() {
        rlAddressMapFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping back behaves like the system back key, popping this fragment if it sits
                // on the back stack.
                getActivity().onBackPressed();
            }
        });
    }
}
