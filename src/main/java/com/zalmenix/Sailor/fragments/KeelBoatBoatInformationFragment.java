/*
 * Shows the details of the keelboat whose id is stored in preferences under "keelBoatId", and lets
 * the user go on to pick another boat or, when this phone is authorised, to edit the boat.
 * onCreateView builds the views and, only when an id is stored, starts two independent requests.
 * loadData fills the name, design, sail number, owner, skipper and authorised-crew views from the
 * members response. checkBoatAuth sends the phone token and shows the authenticated marker only on
 * a "true" reply, and the name row's click handler reads that marker's visibility to decide
 * whether editing opens.
 */
package com.zalmenix.Sailor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.KeelBoatAuthorisedAdapter;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetKeelboatMembers;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class KeelBoatBoatInformationFragment extends Fragment {

    KeelBoatAuthorisedAdapter adapter;   //  Adapter for the list of crew authorised to update the boat

    View rootView;
    RelativeLayout rlKeelboatBoatInformationBack, rlKeelboatBoatInformationAuthenticated;
    TextView tvKeelboatBoatInformationActionbarTitle, tvKeelboatBoatInformationTitle, tvKeelboatBoatInformationBoatName,
            tvKeelboatBoatInformationDesign, tvKeelboatBoatInformationSailNo, tvKeelboatBoatInformationOwner, tvKeelboatBoatInformationSkipper;
    LinearLayout llKeelboatBoatInformationSelectBoat,llKeelBoatInformation,llKeelBoatInformationName;

    Preferences pre;
    ClubDetail clubDetail;
    /**
     * Shown before the two requests start, but dismissed only by loadData's callbacks, so the
     * authorisation check never closes it.
     */
    ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentkeelboatboatinformation, container, false);
        pre = new Preferences(getActivity());
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);

        // The arguments must carry a "club_detail" Serializable; it is later passed unchanged to
        // both follow-on screens.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        // Must run before the visibility calls and clickListener below, since they use the fields
        // it assigns.
        setupViews();

        // A stored id of length zero means no boat is chosen yet: the information block stays
        // hidden and no request is made.
        if (pre.getString("keelBoatId").length() > 0) {
            mProgressDialog.show();
            llKeelBoatInformation.setVisibility(View.VISIBLE);
            // The marker starts hidden and becomes visible only when checkBoatAuth gets a "true"
            // reply, so editing stays unavailable until then.
            rlKeelboatBoatInformationAuthenticated.setVisibility(View.GONE);
            // Both requests start together, and their callbacks may arrive in either order; each
            // one updates different views.
            loadData();
            checkBoatAuth();
        } else {
            llKeelBoatInformation.setVisibility(View.GONE);
        }

        // Listeners are attached in both branches, so the select-boat row works even when no boat
        // id is stored.
        clickListener();
        return rootView;
    }

    // Setting up views of layout
    public void setupViews() {
        rlKeelboatBoatInformationBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_keelboat_boat_information_back);
        tvKeelboatBoatInformationActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_keelboat_boat_information_actionbar_title);
        tvKeelboatBoatInformationTitle = (TextView) rootView.findViewById(R.id.text_view_keelboat_boat_information_title);
        llKeelboatBoatInformationSelectBoat = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_boat_information_select_boat);
        tvKeelboatBoatInformationBoatName = (TextView) rootView.findViewById(R.id.text_view_keelboat_boat_information_boat_name);
        tvKeelboatBoatInformationDesign = (TextView) rootView.findViewById(R.id.text_view_keelboat_boat_information_design);
        tvKeelboatBoatInformationSailNo = (TextView) rootView.findViewById(R.id.text_view_keelboat_boat_information_sail_num);
        tvKeelboatBoatInformationOwner = (TextView) rootView.findViewById(R.id.text_view_keelboat_boat_information_owner);
        tvKeelboatBoatInformationSkipper = (TextView) rootView.findViewById(R.id.text_view_keelboat_boat_information_skipper);
        llKeelBoatInformation = (LinearLayout) rootView.findViewById(R.id.linear_layout_keel_boat_information);
        llKeelBoatInformationName = (LinearLayout) rootView.findViewById(R.id.linear_layout_keel_boat_information_name);
        rlKeelboatBoatInformationAuthenticated = (RelativeLayout) rootView.findViewById(R.id.relative_layout_keelboat_boat_information_authenticated);

    }

    public void clickListener() {
        llKeelboatBoatInformationSelectBoat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putSerializable("club_detail", clubDetail);
                Fragment createFragment = new SelectKeelBoatListFragment();
                createFragment.setArguments(b);
                // The current tab index, defaulting to 0, picks which tab's back stack receives
                // the new fragment.
                int selectedTab = pre.getInt("selected_tab", 0);

                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, createFragment, null, true);
            }
        });
        rlKeelboatBoatInformationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        llKeelBoatInformationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing depends only on the marker's visibility: a tap before the check returns,
                // or after a failed or non-"true" reply, does nothing.
                if(rlKeelboatBoatInformationAuthenticated.getVisibility() == View.VISIBLE){
                    Bundle b = new Bundle(); b.putSerializable("club_detail", clubDetail);
                    Fragment createFragment = new UpdateBoatFragment();
                    createFragment.setArguments(b);
                    int selectedTab = pre.getInt("selected_tab", 0);
                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, createFragment, null, true);
                }
            }
        });
    }

    //  Load data for boat information
    public void loadData() {
        // The members record for the stored id is parsed by GetKeelboatMembers and copied into the
        // views in the success callback.
        ServiceManager.getInstance(getContext()).makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/C600/GetKeelboatMembers/" + pre.getString("keelBoatId"), new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responses) {
                GetKeelboatMembers getKeelboatMembers = new GetKeelboatMembers(responses);

                // Owners, skippers and authorised crew arrive as lists of maps, and only each
                // entry's "CrewName" value is used; a null list yields an empty name list.
                final ArrayList<HashMap<String, String>> owner = getKeelboatMembers.getOwners();
                ArrayList<String> arrayListOwner = new ArrayList<String>();
                if (owner != null) {
                    for (int i = 0; i < owner.size(); i++) {
                        arrayListOwner.add(owner.get(i).get("CrewName"));
                    }
                }

                // ArrayList.toString gives "[A, B]", and dropping the first and last characters
                // leaves "A, B"; an empty list gives "[]", and substring(1, 1) yields "", so the
                // view is blanked.
                tvKeelboatBoatInformationOwner.setText(arrayListOwner.toString().substring(1, arrayListOwner.toString().length() - 1));

                final ArrayList<HashMap<String, String>> skipper = getKeelboatMembers.getSkippers();
                ArrayList<String> arrayListSkipper = new ArrayList<String>();
                if (skipper != null) {
                    for (int i = 0; i < skipper.size(); i++) {
                        arrayListSkipper.add(skipper.get(i).get("CrewName"));
                    }
                }

                // Same comma-joined format as the owners; an entry with no "CrewName" adds null,
                // which shows as the text "null".
                tvKeelboatBoatInformationSkipper.setText(arrayListSkipper.toString().substring(1, arrayListSkipper.toString().length() - 1));

                tvKeelboatBoatInformationBoatName.setText(getKeelboatMembers.getKeelBoatName());
                tvKeelboatBoatInformationDesign.setText(getKeelboatMembers.getDesign());
                tvKeelboatBoatInformationSailNo.setText(getKeelboatMembers.getSailNo());

                final ArrayList<HashMap<String, String>> authorizeToUpdate = getKeelboatMembers.getAuthorizeToUpdate();
                ArrayList<String> arrayListAuthorizeToUpdate = new ArrayList<String>();
                if (authorizeToUpdate != null) {
                    for (int i = 0; i < authorizeToUpdate.size(); i++) {
                        arrayListAuthorizeToUpdate.add(authorizeToUpdate.get(i).get("CrewName"));
                    }
                }

                LinearLayout llView;
                // Each authorised name becomes a row built by the adapter's getView and appended
                // to this container; existing children are not removed first.
                llView = (LinearLayout) rootView.findViewById(R.id.linear_layout_keel_boat_boat_information_authority_list);
                // With no names, no adapter is created and the container is left untouched.
                if (arrayListAuthorizeToUpdate.size() > 0) {
                    adapter = new KeelBoatAuthorisedAdapter(getActivity(), arrayListAuthorizeToUpdate);
                    for (int i = 0; i < adapter.getCount(); i++) {
                        llView.addView(adapter.getView(i, null, llView));
                    }
                }
                // The dialog closes only after all views have been filled.
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mProgressDialog.dismiss();
                // getString needs an attached fragment, so the toast is skipped after detachment,
                // while the dialog is dismissed in every case.
                if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //    Check whether this phone is authorised to update the boat
    public void checkBoatAuth() {

        // The token is derived from the preferences and the boat id, then appended to the URL as
        // its last path segment.
        final String token = Common.getPhoneToken(pre, pre.getString("keelBoatId"));

        //  Check authentication before update boat data
        String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c600/AuthoriseKeelboatToken/" + token;
        ServiceManager.getInstance(getContext()).makeRequest(url, new ServiceManager.RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String mResponse = new String(response);
                // The body must be exactly "true"; any other text hides the marker.
                if (mResponse.equals("true")) {
                    // Even with "true", a blank token leaves the marker at its current visibility,
                    // which is hidden from onCreateView.
                    if (token.trim().length() != 0) {
                        rlKeelboatBoatInformationAuthenticated.setVisibility(View.VISIBLE);
                    }
                } else {
                    rlKeelboatBoatInformationAuthenticated.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                // A network or server failure is treated the same as a refusal.
                rlKeelboatBoatInformationAuthenticated.setVisibility(View.GONE);
            }
        });
    }

}
