/*
 * Shows clubs from the server's "/api/c365" list as map pins, remembers the chosen pin across
 * visits, and opens a club's home screen when its info window is tapped. onCreateView starts the
 * async map load and a data load when online. onMapReady stores the map, wires the listeners and
 * loads the data again so the markers can be drawn. reloadData fills latlog_array, adds one azure
 * marker per club and, if a pin was chosen before, moves the camera back to it and selects it
 * through markerClick. Preferences keys curent_Location, pin_lat, pin_lag and zoom_level carry the
 * chosen pin between these steps and between visits.
 */
package com.zalmenix.Sailor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.activities.HomeActivity;
import com.zalmenix.Sailor.manager.AlertManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Config;
import com.zalmenix.Sailor.utils.MarshMallowPermission;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own marker-click listener, location listener and map-ready callback, so all
 * three kinds of event land in the methods below.
 */
public class MapFragment extends Fragment implements GoogleMap.OnMarkerClickListener, LocationListener, OnMapReadyCallback {

    /**
     * Passed to requestLocationUpdates as the minimum metres between updates; the next constant is
     * the minimum time in milliseconds (60000).
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute
    private GoogleMap googleMap;
    /**
     * Clubs from the latest successful list response, in response order; markerClick and the info
     * window find a club here by matching a marker's latitude.
     */
    private ArrayList<ClubDetail> latlog_array;
    private LocationManager locationManager;
    ProgressDialog mProgressDialog;
    /**
     * Static, so it is shared by every instance of this fragment in the process.
     */
    public static ArrayList<ClubDetail> classesArray;
    TextView tvMapFragmentTapIcon;
    /**
     * Static, so after the camera has jumped to the user's first fix once, later instances of the
     * fragment do not jump again in the same process.
     */
    public static int mylocation = 0;
    public static int map_fragment_back_flag;
    /**
     * Static flags that markerClick sets by subscription status: at most one of bluepin and redpin
     * is 1 after a click, and a tap on empty map clears both.
     */
    public static int bluepin;
    public static int redpin;
    /**
     * Subscription status of the last clicked club; it keeps its old value when no club matches
     * the marker.
     */
    float checkpin;
    Connectivity connectivity;
    Boolean isInternetPresent = false;
    View rootView;
    JSONObject jsonobject;
    /**
     * Index into markerslist of the marker to select again; it keeps its value between searches.
     */
    int position_count;
    Marker markerobject;
    /**
     * Club id of the last clicked marker, read by the info-window listener when it is tapped, not
     * when it is set.
     */
    float current_club_id;
    Preferences pre;
    /**
     * Markers in the order they were added; the index search in reloadData and onActivityResult
     * depends on this order.
     */
    List<Marker> markerslist = new ArrayList<Marker>();
    MarshMallowPermission marshMallowPermission;
    FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView outlives this fragment's view. Detach the old view from its parent first, so
        // that if inflation throws, the old view can still be returned and attached again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        // On InflateException the catch does nothing, so rootView keeps the view from an earlier
        // call and that view is returned.
        try {
            rootView = inflater.inflate(R.layout.fragmentmap, container, false);
        } catch (InflateException e) {

        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen(getActivity(),"MapFragment","MapFragment");

        connectivity = new Connectivity();
        marshMallowPermission = new MarshMallowPermission(getActivity());
        latlog_array = new ArrayList<ClubDetail>();
        classesArray = new ArrayList<ClubDetail>();

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        pre = new Preferences(getActivity());
        map_fragment_back_flag = 1;

        // Offline, neither the map nor the data load is started here; onResume still calls
        // reloadData on its own.
        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {
            initilizeMap();
            reloadData();
        } else {
            Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    private void reloadData() {
        try {
            ServiceManager manager = ServiceManager.getInstance(getContext());
            String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c365";
            // The dialog cannot be cancelled, so it stays until onSuccess or onFailure dismisses
            // it.
            mProgressDialog.show();
            manager.makeJSONArrayRequest(url, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    mProgressDialog.dismiss();
                    try {
                        // Clearing before the refill makes the list mirror only the latest
                        // response.
                        if (latlog_array != null && latlog_array.size() > 0) {
                            latlog_array.clear();
                        }
                        // A JSONException stops parsing at the bad entry; clubs parsed before it
                        // stay in the list and still get markers below.
                        for (int key = 0; key < response.length(); key++) {
                            jsonobject = response.getJSONObject(key);
                            ClubDetail mapArrayData = new ClubDetail(jsonobject);
                            latlog_array.add(mapArrayData);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // adding marker
                    for (int latlog_key = 0; latlog_key < latlog_array.size(); latlog_key++) {
                        ClubDetail latlog_array_data = latlog_array.get(latlog_key);
                        double latitude = latlog_array_data.getLatitude();
                        double longitude = latlog_array_data.getLongitude();
                        String title = latlog_array_data.getLongName();
                        LatLng latiLong = new LatLng(latitude, longitude);
                        // Markers are only drawn once the map is ready; onMapReady calls
                        // reloadData again so a list loaded earlier still gets its markers.
                        if (googleMap != null) {
                            markerobject = googleMap.addMarker(new MarkerOptions()
                                    .position(latiLong).title(title)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                            markerslist.add(markerobject);
                        }
                    }
                    // "1" is written by markerClick. It means a pin was chosen before, so the
                    // camera goes back to that pin and its saved zoom, once the map is ready.
                    if (googleMap != null && pre.getString("curent_Location").equals("1")) {
                        double lat = pre.getDouble("pin_lat", 0.0);
                        double lng = pre.getDouble("pin_lag", 0.0);
                        float zoom_level = pre.getFloat("zoom_level", 10);
                        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom_level);
                        googleMap.moveCamera(center);
                        for (int i = 0; i < markerslist.size(); i++) {
                            double markerslist_lat = markerslist.get(i).getPosition().latitude;
                            double markerslist_long = markerslist.get(i).getPosition().longitude;
                            // Exact double comparison works because pin_lat and pin_lag are saved
                            // by markerClick from a marker's own position.
                            if (lat == markerslist_lat && lng == markerslist_long) {
                                position_count = i;
                                break;
                            }
                        }
                        // If no marker matches, position_count keeps its previous value, which is
                        // 0 on first use. With no markers at all (no clubs came back) there is no
                        // pin to choose again.
                        if (position_count < markerslist.size()) {
                            Marker marker = markerslist.get(position_count);
                            markerClick(marker);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isInternetPresent = Connectivity.isConnected(getActivity());
        if (!isInternetPresent) {
            Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
        }
        // A result with no Intent is ignored apart from the connection check above.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Expects the extras "lat" and "long" as doubles; the camera moves there at zoom
                // 12 and the marker at exactly that spot is selected.
                double lat = (double) data.getExtras().get("lat");
                double lng = (double) data.getExtras().get("long");
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12);
                googleMap.moveCamera(center);

                for (int i = 0; i < markerslist.size(); i++) {
                    double markerslist_lat = markerslist.get(i).getPosition().latitude;
                    double markerslist_long = markerslist.get(i).getPosition().longitude;
                    if (lat == markerslist_lat && lng == markerslist_long) {
                        position_count = i;
                        break;
                    }
                }
                // If no marker matched, position_count is still the index from the last search, so
                // that marker is selected instead.
                Marker marker = markerslist.get(position_count);
                markerClick(marker);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView, which has already
        // started a load; onMapReady starts another.
        reloadData();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onMarkerClick(Marker clickedMarker) {
        markerClick(clickedMarker);
        // Returning false lets the map also run its default marker handling, which shows the info
        // window and moves the camera to the marker.
        return false;
    }

    public void setupViews() {
        tvMapFragmentTapIcon = (TextView) rootView.findViewById(R.id.text_view_map_tap_icon);
    }

    private void initilizeMap() {
        if (googleMap == null) {
            getMapFragment().getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)  {
        this.googleMap = googleMap;

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Without fine-location permission the request is made and the setup is left to
        // onRequestPermissionsResult; the unconditional call below runs anyway.
        if (!marshMallowPermission.checkPermissionForFineLocation()) marshMallowPermission.requestPermissionForFineLocation();
        else googleLocationManager();

        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                // A tap on empty map clears both pin flags.
                redpin = 0;
                bluepin = 0;
                setupViews();
            }
        });
        this.googleMap.setOnMarkerClickListener(MapFragment.this);
        reloadData();
        googleLocationManager();
        // googleMap here is the parameter and not the field.
        if (googleMap == null) {
            Toast.makeText(getActivity(), getString(R.string.unable_load_maps), Toast.LENGTH_SHORT).show();
        }
    }

    public void markerClick(final Marker marker) {
        Common.playClickSound(getContext());
        setupViews();
        marker.showInfoWindow();
        // Writing "1" here is what makes reloadData restore this pin and what stops
        // googleLocationManager and onLocationChanged from acting on the user's position.
        pre.putString("curent_Location", "1");
        double markerlat = marker.getPosition().latitude;
        pre.putDouble("pin_lat", marker.getPosition().latitude);
        pre.putDouble("pin_lag", marker.getPosition().longitude);
        // Saves the camera zoom at the moment of the click, and reloadData restores it. The camera
        // may still move afterwards when the map handles the click.
        pre.putFloat("zoom_level", googleMap.getCameraPosition().zoom);
        // Clubs are matched by latitude alone, so the first club with the same latitude wins. With
        // no match, checkpin, redirectid and result_logname keep their old values.
        for (int i = 0; i < latlog_array.size(); i++) {
            if (markerlat == latlog_array.get(i).getLatitude()) {
                checkpin = latlog_array.get(i).getSubscriptionStatus();
                pre.putFloat("redirectid", latlog_array.get(i).getClubId());
                pre.putString("result_logname", latlog_array.get(i).getLongName());
                break;
            }
        }
        // For example, status 3 or more sets bluepin to 1 and redpin to 0, and status 2 sets
        // redpin to 1 and bluepin to 0.
        if (checkpin >= 3) {
            if (redpin == 1) {
                redpin = 0;
            }
            bluepin = 1;

        } else {
            if (bluepin == 1) {
                bluepin = 0;
            }
            redpin = 1;
        }
        double markerclick_lat = marker.getPosition().latitude;
        for (int i = 0; i < latlog_array.size(); i++) {
            if (markerclick_lat == latlog_array.get(i).getLatitude()) {
                current_club_id = latlog_array.get(i).getClubId();
                break;
            }
        }
        // The listener is replaced on each marker click. It reads current_club_id when tapped, so
        // it uses the club of the last clicked marker, not the marker passed to it.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {

                Common.playClickSound(getContext());
                isInternetPresent = Connectivity.isConnected(getActivity());
                if (isInternetPresent) {
                    ServiceManager manager = ServiceManager.getInstance(getContext());
                    // The float id is cast to int for the path, so 17.0 gives "/api/c365/17".
                    String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c365/" + (int)current_club_id;
                    manager.makeJSONObjectRequest(url, new ServiceManager.JSONObjectRequestListener() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            ClubDetail clubDetail = new ClubDetail(response);

                            if (isInternetPresent) {
                                final Bundle b = new Bundle();
                                b.putDouble("lat", marker.getPosition().latitude);
                                b.putDouble("long", marker.getPosition().longitude);
                                b.putFloat("position", current_club_id);
                                double marker_lat = marker.getPosition().latitude;
                                // The status is looked up again by the tapped marker's latitude,
                                // since checkpin may have changed after the click.
                                for (int pos = 0; pos < latlog_array.size(); pos++) {
                                    if (marker_lat == latlog_array.get(pos).getLatitude()) {
                                        checkpin = latlog_array.get(pos).getSubscriptionStatus();
                                        break;
                                    }
                                }
                                AlertManager.getInstance(getActivity()).topicSubscription(clubDetail);
                                Common.postTokenDetails(pre, getContext(),false);
                                pre.putInt("club_id", clubDetail.getClubId());
                                // HomeActivity picks the club's first screen by its type, as after a list pick.
                                pre.putInt("clubType", response.optInt("Type"));
                                // The float status is stored as an int, so 3.0 becomes 3.
                                pre.putInt("subscriptionStatus", (int)checkpin);
                                Intent i = new Intent(getActivity(), HomeActivity.class);
                                i.putExtra("club_detail", clubDetail);
                                startActivity(i);
                                // Written after startActivity has returned, since startActivity
                                // only queues the new activity.
                                pre.putInt("selected_tab", 0);
                                Common.postTokenDetails(pre, getContext(), true);
                                // Sets the animation for the activity just started above.
                                getActivity().overridePendingTransition(R.anim.animenterfromtop, R.anim.animexittobottom);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        }
                    });
                }
            }
        });

    }



    public void googleLocationManager() {
        try {
            // LOCATION_PROVIDERS_ALLOWED is a provider list, so the check below only looks for
            // "gps" in that text.
            String provider_info = Settings.Secure.getString(
                    getActivity().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // The GPS hint is only shown while curent_Location is the empty string, before any pin
            // has been chosen.
            if (pre.getString("curent_Location").equals("")) {
                if (!provider_info.contains("gps")) { //if gps is disabled
                    Toast.makeText(getActivity(), getString(R.string.gps_on), Toast.LENGTH_LONG).show();
                }
            }

            // setMyLocationEnabled throws SecurityException without location permission, and the
            // catch below then skips all remaining setup, including the update requests.
            googleMap.setMyLocationEnabled(true);

            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            boolean isGPSEnabled = false;
            boolean isNetworkEnabled = false;
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // GPS is preferred and the network is used only when GPS is off. With neither enabled
            // no updates are requested and the camera only moves by the check below.
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            } else if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }

            // Both coordinates reading 0.0, the defaults, means no pin is stored, so the camera
            // shows the configured centre at zoom 3, a wide view.
            if (pre.getDouble("pin_lat", 0.0) == 0.0 && pre.getDouble("pin_lag", 0.0) == 0.0) {
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(Config.CENTRE_LOCATION_LAT, Config.CENTRE_LOCATION_LONG), 3);
                googleMap.moveCamera(center);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	private SupportMapFragment getMapFragment() {
        FragmentManager fm = null;
		// Below API 15 the map is looked up in the host's fragment manager, otherwise in this
		// fragment's child manager where the layout nests it.
		if (Build.VERSION.SDK_INT < 15) {
		    fm = getFragmentManager();
		} else {
		    fm = getChildFragmentManager();
		}
		return (SupportMapFragment) fm.findFragmentById(R.id.map1);
	}

    @Override
    public void onLocationChanged(Location location) {
        if (!marshMallowPermission.checkPermissionForFineLocation()) {
            marshMallowPermission.requestPermissionForFineLocation();
        } else if (pre.getString("curent_Location").equals("") && mylocation == 0) {
            mylocation = 1;
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 9.6f);
            googleMap.animateCamera(center);
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // locationManager is still null if googleLocationManager never got past its
        // permission-checked steps.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 5 is handled; when its first permission is granted, the location setup
        // runs again.
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                googleLocationManager();
            }
        }
    }
}
