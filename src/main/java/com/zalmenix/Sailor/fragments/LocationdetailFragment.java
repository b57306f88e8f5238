/*
 * Shows one club's location details on screen, taking a ClubDetail passed as the serialized
 * "club_detail" argument. onCreateView inflates the layout, binds the views, hides rows whose data
 * is empty and fills the rest, then wires the click handlers. The phone and email icons start a
 * direct call or a mailto intent. The address, street view and site view rows each push another
 * fragment carrying the same ClubDetail, but only when a connection is present at tap time.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.MarshMallowPermission;
import com.zalmenix.Sailor.utils.Preferences;

public class LocationdetailFragment extends Fragment {
    FirebaseAnalytics firebaseAnalytics;
    LinearLayout llLocationPhoneNumLayout;
    LinearLayout llLocationEmailLayout;
    LinearLayout llLocationContactInformation;
    LinearLayout llLocationAddressLayout;
    LinearLayout llLocationAddressArrow;
    TextView tvLocationLongName;
    TextView tvLocationPhoneNum;
    TextView tvLocationEmail;
    TextView tvLocationAddressLine1;
    TextView tvLocationAddressline2;
    TextView tvLocationCity;
    TextView tvLocationCountry;
    ImageView ivLocationPhoneNum;
    ImageView ivLocationEmail;
    LinearLayout llLocationSiteview;
    LinearLayout llLocationStreetview;
    LinearLayout llLocationInfo;
    LinearLayout llLocationAddress;
    LinearLayout llLocationSiteandStreetview;
    RelativeLayout rlLocationBack;
    /**
     * Read from the arguments in onCreateView and shared by every handler; the address, street
     * view and site view fragments receive this same object.
     */
    ClubDetail clubDetail;
    ImageView ivLocationLogo;
    MarshMallowPermission marshMallowPermission;
    Connectivity connectivity;
    Preferences pre;

    /**
     * Overwritten on every tap of a navigation row, so it holds the connection state at the most
     * recent tap, not at view creation.
     */
    Boolean isInternetPresent = false;
    ProgressDialog mProgressDialog;
    /**
     * Set by the inflate call in onCreateView; setupViews reads it, so binding must come after
     * inflation.
     */
    private View rootView;

    public LocationdetailFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pre = new Preferences(getActivity());
        rootView = inflater.inflate(R.layout.fragmentlocation, container, false);
        connectivity = new Connectivity();
        // getArguments() is read without a null check, so the fragment must be created with a
        // Bundle holding the "club_detail" key.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "LocationdetailFragment", "LocationdetailFragment");


        marshMallowPermission = new MarshMallowPermission(getActivity());

        // Every later step uses the bound view fields, so setupViews must run first.
        setupViews();
        Common.populateLogo(clubDetail, ivLocationLogo, getResources());
        // This runs before the text is filled because it hides the second address line outright;
        // the block below re-shows that line only when it has text. In the other order a non-empty
        // second line would end up hidden.
        hideAndShowAddressDetail();

        if (clubDetail != null) {
            tvLocationLongName.setText("" + clubDetail.getLongName());
            tvLocationPhoneNum.setText("" + clubDetail.getPhoneNumber());
            tvLocationEmail.setText("" + clubDetail.getEmail());
            tvLocationAddressLine1.setText("" + clubDetail.getAddressLine1());
            if (!clubDetail.getAddressLine2().equals("")) {
                tvLocationAddressline2.setVisibility(View.VISIBLE);
                tvLocationAddressline2.setText("" + clubDetail.getAddressLine2());
            }
            // City and post code share one view with a space between them, for example "City" and
            // "1234" show as "City 1234".
            tvLocationCity.setText(clubDetail.getCity() + " " + clubDetail.getPostCode());
            tvLocationCountry.setText("" + clubDetail.getCountry());
        }
        addListeners();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 10 is handled; results for any other code are ignored.
        if (requestCode == 10) {
            // placing the call requires the permission that was just requested
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Once the permission is granted, the call is placed here, so the user does not have
            // to tap the phone icon again.
            if (!clubDetail.getPhoneNumber().equals("")) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + clubDetail.getPhoneNumber()));
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.phone_number_not_available), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Method to initalize and type cast UI components.
     */
    public void setupViews() {
        tvLocationAddressline2 = rootView.findViewById(R.id.text_view_location_address2);
        llLocationPhoneNumLayout = rootView.findViewById(R.id.linear_layout_location_phone_layout);
        llLocationEmailLayout = rootView.findViewById(R.id.linear_layout_location_email_layout);
        llLocationContactInformation = rootView.findViewById(R.id.linear_layout_location_contact_information);
        llLocationAddressLayout = rootView.findViewById(R.id.linear_layout_location_address_layout);
        llLocationAddressArrow = rootView.findViewById(R.id.linear_layout_location_address_arrow);
        tvLocationLongName = rootView.findViewById(R.id.text_view_location_longname);
        tvLocationPhoneNum = rootView.findViewById(R.id.text_view_location_phonenumber);
        tvLocationEmail = rootView.findViewById(R.id.text_view_location_email);
        tvLocationAddressLine1 = rootView.findViewById(R.id.text_view_location_address1);
        tvLocationCity = rootView.findViewById(R.id.text_view_location_city);
        tvLocationCountry = rootView.findViewById(R.id.text_view_location_country);
        llLocationStreetview = rootView.findViewById(R.id.linear_layout_location_streetview);
        llLocationSiteview = rootView.findViewById(R.id.linear_layout_location_siteview);
        llLocationSiteandStreetview = rootView.findViewById(R.id.linear_layout_location_siteandstreetview);
        llLocationInfo = rootView.findViewById(R.id.linear_layout_location_locationinfo);
        llLocationAddress = rootView.findViewById(R.id.linear_layout_location_address);
        rlLocationBack = rootView.findViewById(R.id.relative_layout_location_back);
        ivLocationPhoneNum = rootView.findViewById(R.id.image_view_location_phonenumber);
        ivLocationEmail = rootView.findViewById(R.id.image_view_location_email);
        ivLocationLogo = rootView.findViewById(R.id.image_view_location_screen_logo);
    }

    /**
     * Gives a row a handler that pushes the given fragment instance. The instance is created once
     * in addListeners, so repeated taps pass that same object again.
     */
    private void clickListener(LinearLayout layout, final Fragment fragment, final String tag) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if connected to internet
                isInternetPresent = Connectivity.isConnected(getActivity());
                if (isInternetPresent) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("club_detail", clubDetail);
                    fragment.setArguments(bundle);
                    // The target container is the id stored under "selected_tab", or 0 when
                    // nothing is stored.
                    int containerId = pre.getInt("selected_tab", 0);
                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), containerId, fragment, tag, true);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void addListeners() {
        //set click listeners and pperform relative operations
        ivLocationPhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, this tap only issues the request and places no call.
                if (!marshMallowPermission.checkPermissionForcallphone()) {
                    marshMallowPermission.requestPermissionforcallphone();
                } else {
                    // ACTION_CALL dials the number directly instead of opening the dialer. An
                    // empty number gives a toast instead of a call.
                    if (!clubDetail.getPhoneNumber().equals("")) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + clubDetail.getPhoneNumber()));
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.phone_number_not_available), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        ivLocationEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clubDetail.getEmail().equals("")) {
                    // startActivity throws when no app can handle the mailto intent; the catch
                    // turns that into a short toast.
                    try {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", clubDetail.getEmail(), null));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), getString(R.string.no_email_installed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.email_id_not_available), Toast.LENGTH_LONG).show();
                }
            }
        });
        rlLocationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the back press to the activity, which decides what to pop.
                getActivity().onBackPressed();
            }
        });

        // The address map is pushed with a null tag, unlike the two view fragments below it.
        clickListener(llLocationAddress, new AddressMapFragment(), null);
        clickListener(llLocationStreetview, new StreetviewFragment(), "Fragment_streetview");
        clickListener(llLocationSiteview, new SiteviewFragment(), "Fragment_siteview");
    }

    /**
     * Method to show and hide the location detail fields.
     */
    public void hideAndShowAddressDetail() {
        // The second address line always starts hidden; onCreateView shows it again only when it
        // has text.
        tvLocationAddressline2.setVisibility(View.GONE);
        if (clubDetail.getPhoneNumber().equals("")) {
            llLocationPhoneNumLayout.setVisibility(View.GONE);
        }
        if (clubDetail.getEmail().equals("")) {
            llLocationEmailLayout.setVisibility(View.GONE);
        }
        // This check reads the visibilities set just above, so it must stay after them. Example:
        // with both phone and email empty, both rows are GONE and the whole contact block is
        // hidden.
        if (llLocationPhoneNumLayout.getVisibility() == View.GONE && llLocationEmailLayout.getVisibility() == View.GONE) {
            llLocationContactInformation.setVisibility(View.GONE);
        }
        // The address block is hidden only when both lines are empty; a single filled line keeps
        // it.
        if (clubDetail.getAddressLine1().equals("") && clubDetail.getAddressLine2().equals("")) {
            llLocationAddressLayout.setVisibility(View.GONE);
        }
        // The row is first made visible so that only the coordinate check below decides its state.
        llLocationSiteandStreetview.setVisibility(View.VISIBLE);
        // Coordinates of exactly 0.0 and 0.0 count as no position, which hides site and street
        // view.
        if (clubDetail.getLatitude() == 0.0 && clubDetail.getLongitude() == 0.0) {
            llLocationSiteandStreetview.setVisibility(View.GONE);
        }
        // The address row opens the map, so it follows the coordinate result. With coordinates 0.0
        // and 0.0 it is disabled and its arrow hidden; with any other coordinates it is enabled
        // and the arrow shown.
        if (llLocationSiteandStreetview.getVisibility() == View.GONE) {
            llLocationAddress.setEnabled(false);
            llLocationAddressArrow.setVisibility(View.GONE);
        } else {
            llLocationAddress.setEnabled(true);
            llLocationAddressArrow.setVisibility(View.VISIBLE);
        }
        // The whole location info section goes only when both of its parts are gone. Example:
        // empty address lines together with 0.0 and 0.0 coordinates hide llLocationInfo
        // completely.
        if (llLocationSiteandStreetview.getVisibility() == View.GONE && llLocationAddressLayout.getVisibility() == View.GONE) {
            llLocationInfo.setVisibility(View.GONE);
        }
    }
}
