/*
 * Shows the keel boats of the club passed in the "club_detail" argument and records the one the
 * user picks. onCreateView inflates the layout, builds a non-cancelable progress dialog, wires the
 * views and the back button, then either fetches the list or shows a no-internet panel that
 * reloads the fragment when tapped. apiKeelBoats requests a JSON array for the club id, turns each
 * element into a GetKeelBoats and binds the result to the ListView. A tap stores the boat's id and
 * name in preferences and goes back, unless no phone token is stored for that boat; in that case a
 * dialog either does the same or opens KeelBoatLoginFragment.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.GetKeelBoatsAdapter;
import com.zalmenix.Sailor.adapter.SkipperSailnoAdapter;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetKeelBoats;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectKeelBoatListFragment extends Fragment {
    View rootView;
    /**
     * Each branch in this class sets all three of the full-screen layout, the no-internet panel
     * and the no-record panel, making exactly one of them visible; the back panel only carries a
     * click handler.
     */
    RelativeLayout rlSelectBoatListFragmentBack, rlSelectBoatListFragmentNointernet, rlSelectBoatListFragmentNoRecord;
    LinearLayout llSelectBoatListFragmentFullScreen;
    TextView tvSelectBoatListFragmentActionbarTitle;
    ListView lvSelectBoatListFragment;
    SkipperSailnoAdapter skipperAdapter;
    Boolean isInternetPresent = false;
    Connectivity connectivity;
    ClubDetail clubDetail;
    /**
     * Filled by apiKeelBoats in response order and handed to GetKeelBoatsAdapter.
     */
    ArrayList<GetKeelBoats> keelBoatList;
    JSONObject keelBoatjsonobject;
    /**
     * Used to look up phone tokens, to store the chosen boat and to read the selected tab.
     */
    Preferences pre;
    FirebaseAnalytics firebaseAnalytics;
    ProgressDialog mProgressDialog;
    GetKeelBoatsAdapter getKeelBoatsAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // setupView and backPressed read rootView, so they must run after this line.
        rootView = inflater.inflate(R.layout.fragmentselectkeelboatlist, container, false);

        // getArguments() must be non-null and hold a ClubDetail under "club_detail"; its club id
        // forms the request URL and the object is passed on to KeelBoatLoginFragment.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        pre = new Preferences(getContext());

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The cast assumes the context is an Activity, which holds while the fragment is attached
        // to one.
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "SelectKeelBoatListFragment",
                "SelectKeelBoatListFragment");

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until onSuccess or onFailure dismisses it.
        mProgressDialog.setCancelable(false);

        // Created before any request so that apiKeelBoats can clear and fill it.
        keelBoatList = new ArrayList<>();
        setupView();
        backPressed();

        // Connectivity is checked once per view creation, and the result decides which panel is
        // shown.
        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {
            llSelectBoatListFragmentFullScreen.setVisibility(View.VISIBLE);
            rlSelectBoatListFragmentNointernet.setVisibility(View.GONE);
            rlSelectBoatListFragmentNoRecord.setVisibility(View.GONE);

            // Shown before the request starts; both callbacks dismiss it as their first step.
            mProgressDialog.show();
            show_list();
        } else {
            llSelectBoatListFragmentFullScreen.setVisibility(View.GONE);
            rlSelectBoatListFragmentNointernet.setVisibility(View.VISIBLE);
            rlSelectBoatListFragmentNoRecord.setVisibility(View.GONE);

            rlSelectBoatListFragmentNointernet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaching and then attaching destroys and recreates this fragment's view, so
                    // onCreateView runs again and repeats the connectivity check and, if the
                    // device is now online, the request.
                    getFragmentManager().beginTransaction()
                            .detach(SelectKeelBoatListFragment.this).attach(SelectKeelBoatListFragment.this
                    ).commit();
                }
            });
        }

        return rootView;
    }

    /**
     * Only looks up views; it must run before backPressed, show_list and the visibility changes,
     * which all use these fields.
     */
    public void setupView() {
        rlSelectBoatListFragmentBack = rootView.findViewById(R.id.relative_layout_select_keel_boat_list_fragment_back);
        llSelectBoatListFragmentFullScreen = rootView.findViewById(R.id.linear_layout_select_keel_boat_list_fragment_full_screen);
        rlSelectBoatListFragmentNointernet = rootView.findViewById(R.id.relative_layout_select_keel_boat_list_fragment_nointernet);
        rlSelectBoatListFragmentNoRecord = rootView.findViewById(R.id.relative_layout_select_keel_boat_list_fragment_no_record);
        tvSelectBoatListFragmentActionbarTitle = rootView.findViewById(R.id.text_view_select_keel_boat_list_fragment_actionbar_title);
        lvSelectBoatListFragment = rootView.findViewById(R.id.list_view_select_keel_boat_list_fragment);
    }

    public void backPressed() {
        rlSelectBoatListFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's back handling, the same route a boat selection takes.
                getActivity().onBackPressed();
            }
        });
    }

    public void show_list() {
        tvSelectBoatListFragmentActionbarTitle.setText(getText(R.string.select_keel_boat));
        apiKeelBoats();
    }

    public void apiKeelBoats() {
        // Emptied first so that a repeated call does not append the new response after the old
        // entries.
        keelBoatList.clear();
        // The URL is the configured server URL, then "/api/C600/GetKeelboats/", then the club id;
        // for example, club id 12 gives <server>/api/C600/GetKeelboats/12.
        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL()
                + "/api/C600/GetKeelboats/" + clubDetail.getClubId(), new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                mProgressDialog.dismiss();
                try {
                    // An empty array, like a failed request, shows the no-record panel.
                    if (response.length() >= 1) {
                        // Each array element becomes one GetKeelBoats, kept in response order, so
                        // list position i matches element i.
                        for (int i = 0; i < response.length(); i++) {
                            keelBoatjsonobject = response.getJSONObject(i);
                            GetKeelBoats getkeelboat = new GetKeelBoats(keelBoatjsonobject);
                            keelBoatList.add(getkeelboat);
                        }

                        // A new adapter is built on every successful response rather than an old
                        // one being updated.
                        getKeelBoatsAdapter = new GetKeelBoatsAdapter(getActivity(), keelBoatList);
                        lvSelectBoatListFragment.setAdapter(getKeelBoatsAdapter);
                        lvSelectBoatListFragment.requestLayout();

                        // Taps look up the boat by position in
                        // GetKeelBoatsAdapter.getKeelBoatsArray, the adapter's static list, rather
                        // than in keelBoatList.
                        lvSelectBoatListFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                // Boats without a stored phone token ask whether the user is an authorised crew member
                                if (Common.getPhoneToken(pre, GetKeelBoatsAdapter.getKeelBoatsArray.get(position).getKeelBoatId()).trim().length() == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle(getContext().getString(R.string.authorise));
                                    builder.setMessage(getContext().getString(R.string.are_you_an_auth_crew_member));
                                    // Dismissing the dialog without pressing a button stores
                                    // nothing and leaves this screen open.
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(
                                            getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();

                                                    // The token is looked up again when Yes is tapped.
                                                    // If one exists now, the boat is stored as on a
                                                    // normal tap; otherwise the user is sent to log in
                                                    // for this boat.
                                                    if (Common.getPhoneToken(pre, GetKeelBoatsAdapter.getKeelBoatsArray.get(position).getKeelBoatId()).trim().length() != 0) {
                                                        pre.putString("keelBoatId", GetKeelBoatsAdapter.getKeelBoatsArray.get(position).getKeelBoatId());
                                                        pre.putString("keelBoatName", GetKeelBoatsAdapter.getKeelBoatsArray.get(position).getKeelBoatName());

                                                        getActivity().onBackPressed();
                                                    } else {
                                                        // The login screen receives the club and the boat's
                                                        // id and name under "KeelBoatId" and "KeelBoatName",
                                                        // which are capitalised differently from the
                                                        // preference keys.
                                                        Fragment fragment = new KeelBoatLoginFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("club_detail", clubDetail);
                                                        bundle.putString("KeelBoatId", GetKeelBoatsAdapter.getKeelBoatsArray.get(position).getKeelBoatId());
                                                        bundle.putString("KeelBoatName", GetKeelBoatsAdapter.getKeelBoatsArray.get(position).getKeelBoatName());
                                                        fragment.setArguments(bundle);

                                                        // The saved tab index, or 0 if none is saved, is
                                                        // passed to BackStackManager.addFragmentToStack
                                                        // along with the login fragment.
                                                        int selectedTab = pre.getInt("selected_tab", 0);
                                                        BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(),
                                                                selectedTab, fragment, null, true);
                                                    }
                                                }
                                            });
                                    builder.setNegativeButton(
                                            getString(R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();

                                                    // Answering No skips authorisation but still stores
                                                    // the boat and goes back, the same as for a boat
                                                    // that has a token.
                                                    pre.putString("keelBoatId", GetKeelBoatsAdapter.getKeelBoatsArray.get(position).getKeelBoatId());
                                                    pre.putString("keelBoatName", GetKeelBoatsAdapter.getKeelBoatsArray.get(position).getKeelBoatName());

                                                    getActivity().onBackPressed();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    // With a token present, the choice is stored under
                                    // "keelBoatId" and "keelBoatName" and the screen closes.
                                    pre.putString("keelBoatId", GetKeelBoatsAdapter.getKeelBoatsArray.get(position).getKeelBoatId());
                                    pre.putString("keelBoatName", GetKeelBoatsAdapter.getKeelBoatsArray.get(position).getKeelBoatName());

                                    getActivity().onBackPressed();
                                }
                            }
                        });
                    } else {
                        llSelectBoatListFragmentFullScreen.setVisibility(View.GONE);
                        rlSelectBoatListFragmentNointernet.setVisibility(View.GONE);
                        rlSelectBoatListFragmentNoRecord.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the progress dialog is already dismissed, and
                    // the full-screen layout stays visible without the no-record panel.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // statusCode and errorResponse are ignored, so every failure leads to the same
                // panel.
                mProgressDialog.dismiss();
                llSelectBoatListFragmentFullScreen.setVisibility(View.GONE);
                rlSelectBoatListFragmentNointernet.setVisibility(View.GONE);
                rlSelectBoatListFragmentNoRecord.setVisibility(View.VISIBLE);
            }
        });
    }
}
