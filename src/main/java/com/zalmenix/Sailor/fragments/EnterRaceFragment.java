/*
 * Shows a keelboat's details and crew so the user can enter the boat into the race whose ids and
 * name are read from preferences. Three requests run one after another. loadRaceMember fetches the
 * crews already entered, and both its callbacks call loadData. loadData fills the owners,
 * skippers, name, design and sail number, and its success calls loadCrewList, which builds the
 * adapter and the crew rows. The Enter button sends the JSONArray from the adapter's data()
 * through Common.updateRaceCrew and shows the reply in a dialog whose OK button leaves through
 * back().
 */
package com.zalmenix.Sailor.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.EnterRaceCrewAdapter;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetCrews;
import com.zalmenix.Sailor.model.GetKeelboatMembers;
import com.zalmenix.Sailor.model.GetKeelboatRaceMembers;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterRaceFragment extends Fragment {
    View rootView;
    TextView tvEnterRaceActionbarTitle, tvEnterRaceTitle, tvEnterRaceSelectRace, tvEnterRaceName, tvEnterRaceSailNum, tvEnterRaceDesign, tvEnterRaceSkipper, tvEnterRaceOwner;
    RelativeLayout rlEnterRaceBack;
    LinearLayout llEnterRaceSelectRace, llEnterRaceCrewList;
    Button btnEnterRaceEnter, btnEnterRaceCancel;
    ClubDetail clubDetail;
    Preferences pre;
    EnterRaceCrewAdapter adapter;
    /**
     * Crews already entered in this race, each a map holding only "CrewName" and "MemberId".
     * loadRaceMember's success rebuilds it and loadCrewList passes it to the crew adapter. It
     * stays null if the first race-member request fails.
     */
    List<HashMap<String, String>> raceMembers;
    /**
     * Taken from adapter.data() when Enter is tapped and sent as the crew for this race and boat.
     */
    JSONArray memberIds;
    JSONObject object;
    /**
     * Value of the "keel_boat_fragment" argument; when it is 1, back() pops two screens instead of
     * one.
     */
    int previousFragment;
    /**
     * Shown on creation and again on each Enter tap. It is dismissed by loadData's success and by
     * either result of the update request.
     */
    ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmententerrace, container, false);
        // Both values come from the caller's argument bundle. getInt yields 0 when
        // "keel_boat_fragment" is absent, and 0 makes back() pop a single screen.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        previousFragment = getArguments().getInt("keel_boat_fragment");
        pre = new Preferences(getContext());
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Cancelable, so the user can dismiss the spinner while the chained requests are still
        // running.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        setupViews();
        // The race name is read from preferences, as are the "keelBoatId" and "keelBoatRaceId"
        // values that every request below uses.
        tvEnterRaceSelectRace.setText(pre.getString("keelBoatRaceName"));
        // The race members are loaded first, so that the crew adapter gets them; the boat's
        // members and crew list follow.
        loadRaceMember();
        clickListener();
        return rootView;
    }

    /**
     * Binds the widget fields from rootView. It must run before clickListener and before any
     * request callback, since both use these fields.
     */
    public void setupViews() {
        rlEnterRaceBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_enter_race_back);
        tvEnterRaceActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_enter_race_actionbar_title);
        tvEnterRaceTitle = (TextView) rootView.findViewById(R.id.text_view_enter_race_title);
        llEnterRaceSelectRace = (LinearLayout) rootView.findViewById(R.id.linear_layout_enter_race_select_race);
        tvEnterRaceSelectRace = (TextView) rootView.findViewById(R.id.text_view_enter_race_select_race);
        tvEnterRaceName = (TextView) rootView.findViewById(R.id.text_view_enter_race_name);
        tvEnterRaceSailNum = (TextView) rootView.findViewById(R.id.text_view_enter_race_sail_num);
        tvEnterRaceDesign = (TextView) rootView.findViewById(R.id.text_view_enter_race_design);
        tvEnterRaceSkipper = (TextView) rootView.findViewById(R.id.text_view_enter_race_skipper);
        tvEnterRaceOwner = (TextView) rootView.findViewById(R.id.text_view_enter_race_owner);
        llEnterRaceCrewList = (LinearLayout) rootView.findViewById(R.id.linear_layout_enter_race_crew_list);
        btnEnterRaceEnter = (Button) rootView.findViewById(R.id.button_enter_race_enter);
        btnEnterRaceCancel = (Button) rootView.findViewById(R.id.button_enter_race_cancel);
    }

    /**
     * Wires the back arrow, Enter, Cancel and race picker. Enter ends through the alert's OK
     * button, while Cancel calls back() directly.
     */
    public void clickListener() {
        rlEnterRaceBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        btnEnterRaceEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is assigned only after the crew list has loaded with at least one crew;
                // until then there is no crew to enter.
                if (adapter == null) {
                    Toast.makeText(getContext(), getString(R.string.select_a_crew_via_crew_list), Toast.LENGTH_LONG).show();
                    return;
                }
                // Reuses the dialog created in onCreateView.
                mProgressDialog.show();
                memberIds = adapter.data();
                Common.updateRaceCrew(getContext(), memberIds, pre.getString("keelBoatId"), pre.getString("keelBoatRaceId"), new ServiceManager.PostRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        mProgressDialog.dismiss();
                        // Shows the reply without its first twelve and last two characters. A
                        // 20-character reply, for example, keeps characters 12 to 17, six in all.
                        // Failure takes the same path, so OK leaves the screen either way.
                        alert(response.substring(12, response.length() - 2));
                    }

                    @Override
                    public void onFailure(String response) {
                        mProgressDialog.dismiss();
                        alert(response.substring(12, response.length() - 2));
                    }
                });
            }
        });

        btnEnterRaceCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        llEnterRaceSelectRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the race picker with the same club detail. The container id is the
                // "selected_tab" preference, or 0 if it is unset.
                Fragment fragment = new SelectKeelBoatRaceFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("club_detail", clubDetail);
                fragment.setArguments(bundle);
                int container = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), container, fragment, null, true);
            }
        });
    }

    /**
     * Fetches the boat's members for "keelBoatId" and fills the detail views. Only its success
     * starts loadCrewList and dismisses the progress dialog, so the crew rows always follow the
     * boat details.
     */
    public void loadData() {
        ServiceManager.getInstance(getContext()).makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/C600/GetKeelboatMembers/" + pre.getString("keelBoatId"), new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject jsonObject) {
                GetKeelboatMembers keelboatMembers = new GetKeelboatMembers(jsonObject);
                ArrayList<HashMap<String, String>> ownersList = keelboatMembers.getOwners();
                ArrayList<String> owners = new ArrayList<String>();
                if (ownersList != null) {
                    for (int i = 0; i < ownersList.size(); i++) {
                        // Only each owner's "CrewName" is kept.
                        owners.add(ownersList.get(i).get("CrewName"));
                    }
                }
                // ArrayList.toString gives "[A, B]", and cutting the first and last character
                // leaves "A, B". A null owners list leaves the list empty, so "[]" becomes an
                // empty string.
                tvEnterRaceOwner.setText(owners.toString().substring(1, owners.toString().length() - 1));

                ArrayList<HashMap<String, String>> skippersList = keelboatMembers.getSkippers();
                ArrayList<String> skipper = new ArrayList<String>();
                if (skippersList != null) {
                    for (int i = 0; i < skippersList.size(); i++) {
                        skipper.add(skippersList.get(i).get("CrewName"));
                    }
                }
                // Uses the same bracket stripping as the owners, so a single skipper "S" becomes
                // "[S]" and then "S".
                tvEnterRaceSkipper.setText(skipper.toString().substring(1, skipper.toString().length() - 1));

                tvEnterRaceName.setText(keelboatMembers.getKeelBoatName());
                tvEnterRaceDesign.setText(keelboatMembers.getDesign());
                tvEnterRaceSailNum.setText(keelboatMembers.getSailNo());
                loadCrewList();
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject jsonObject) {

            }
        });
    }

    /**
     * The OK button cancels the dialog and then calls back(). Since the dialog is cancelable,
     * closing it any other way only closes the dialog and stays on this screen.
     */
    public void alert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage(message);
        alert.setCancelable(true);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                back();
            }
        });
        alert.create().show();
    }

    /**
     * Fetches this race's members for this boat and labels the Enter button "update" when the boat
     * is already entered, or "enter" otherwise. Failure also calls loadData, so the rest of the
     * screen still loads.
     */
    public void loadRaceMember() {
        ServiceManager.getInstance(getContext()).makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c600/GetKeelboatRaceMembers/" + pre.getString("keelBoatRaceId") + "/" + pre.getString("keelBoatId"), new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject jsonObject) {
                GetKeelboatRaceMembers keelboatRaceMembers = new GetKeelboatRaceMembers(jsonObject);
                ArrayList<HashMap<String, String>> cList = keelboatRaceMembers.getCrews();
                if (keelboatRaceMembers.getBoatEntered()) {
                    btnEnterRaceEnter.setText(getContext().getText(R.string.update));
                } else {
                    btnEnterRaceEnter.setText(getContext().getText(R.string.enter));
                }
                raceMembers = new ArrayList<>();
                HashMap<String, String> map = null;
                if (cList != null) {
                    for (int i = 0; i < cList.size(); i++) {
                        // Creates a fresh map for each crew and copies only CrewName and MemberId
                        // from the parsed entry.
                        map = new HashMap<String, String>();
                        map.put("CrewName", cList.get(i).get("CrewName"));
                        map.put("MemberId", cList.get(i).get("MemberId"));
                        raceMembers.add(map);
                    }
                }
                loadData();
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                loadData();
            }
        });
    }

    public void loadCrewList() {
        // The URL carries the boat id and a phone token built by Common.getPhoneToken from the
        // preferences and that boat id.
        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c600/GetCrews/" + pre.getString("keelBoatId") + "/" + Common.getPhoneToken(pre, pre.getString("keelBoatId")), new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONArray jsonArray) {
                try {
                    // With an empty array no adapter is created, so Enter keeps showing its
                    // "select a crew" toast.
                    if (jsonArray.length() > 0) {
                        GetCrews crew;
                        ArrayList<GetCrews> crewList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            object = jsonArray.getJSONObject(i);
                            crew = new GetCrews(object);
                            crewList.add(crew);
                        }
                        // The adapter receives both the crew list and raceMembers. Each row is
                        // built once through getView and added straight into the LinearLayout, so
                        // every crew row exists at the same time with no recycling.
                        adapter = new EnterRaceCrewAdapter(getActivity(), crewList, raceMembers);
                        for (int i = 0; i < adapter.getCount(); i++) {
                            View v = adapter.getView(i, null, llEnterRaceCrewList);
                            llEnterRaceCrewList.addView(v);
                        }
                    }

                } catch (JSONException e) {
                    // A malformed element stops the loop before the adapter is created, so adapter
                    // stays null and no rows are added.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONArray jsonArray) {

            }
        });
    }

    /**
     * Calls the activity's back handling once, or twice when previousFragment is 1. For example, a
     * missing argument gives 0 and so one call.
     */
    public void back() {
        if (previousFragment == 1) {
            getActivity().onBackPressed();
            getActivity().onBackPressed();
        } else {
            getActivity().onBackPressed();
        }
    }
}
