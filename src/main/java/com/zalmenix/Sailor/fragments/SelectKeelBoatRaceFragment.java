/*
 * Lists the races of the club passed in "club_detail" and records the one the user picks.
 * onCreateView reads the club and two int arguments, back and forward, sets up a non-cancelable
 * progress dialog and the views, then either calls getRace or shows a no-internet panel that
 * reloads the fragment when tapped. getRace fetches a JSON array for the club id, builds one
 * GetRaces per element and binds them to the ListView. A tap stores the race id, race name and
 * series name in preferences, then goes back, or, when back is 1, pushes EnterRaceFragment or
 * CountDownFragment as chosen by forward.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.GetRaceAdapter;
import com.zalmenix.Sailor.adapter.SkipperSailnoAdapter;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetRaces;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectKeelBoatRaceFragment extends Fragment {
    /**
     * setupView and clickListener must run after this is inflated.
     */
    View rootView;
    /**
     * Each branch sets all three of these panels and the full-screen layout, making exactly one of
     * them visible.
     */
    RelativeLayout rlSelectBoatRaceFragmentBack, rlSelectBoatRaceFragmentNointernet, rlSelectBoatRaceFragmentNoRecord;
    TextView tvSelectBoatRaceFragmentActionbarTitle;
    ListView lvSelectBoatRaceFragment;
    SkipperSailnoAdapter skipperAdapter;
    Boolean isInternetPresent = false;
    Connectivity connectivity;
    ClubDetail clubDetail;
    /**
     * Cleared and refilled by getRace; item clicks index into it directly by list position.
     */
    ArrayList<GetRaces> getRacesList;
    GetRaceAdapter adapter;
    JSONObject keelBoatracejsonobject;
    Preferences pre;
    LinearLayout llSelectBoatRaceFragmentFullScreen;
    /**
     * Read from the arguments. Bundle.getInt gives 0 for a missing key, so by default a pick
     * returns to the previous screen, and forward 0 selects EnterRaceFragment.
     */
    int back, forward;
    FirebaseAnalytics firebaseAnalytics;
    ProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragmentselectkeelboatrace, container, false);

        // The arguments must be present and hold a ClubDetail; its club id forms the request URL,
        // and the object is forwarded to the next screen.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        back = getArguments().getInt("back");
        forward = getArguments().getInt("forward");

        pre = new Preferences(getContext());

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "SelectKeelBoatRaceFragment",
                "SelectKeelBoatRaceFragment");

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays until a response callback dismisses it.
        mProgressDialog.setCancelable(false);

        getRacesList = new ArrayList<>();

        setupView();
        clickListener();

        // Checked once per view creation; coming back online only takes effect when the
        // no-internet panel is tapped.
        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {
            llSelectBoatRaceFragmentFullScreen.setVisibility(View.VISIBLE);
            rlSelectBoatRaceFragmentNointernet.setVisibility(View.GONE);
            rlSelectBoatRaceFragmentNoRecord.setVisibility(View.GONE);

            mProgressDialog.show();
            show_list();
        } else {
            llSelectBoatRaceFragmentFullScreen.setVisibility(View.GONE);
            rlSelectBoatRaceFragmentNointernet.setVisibility(View.VISIBLE);
            rlSelectBoatRaceFragmentNoRecord.setVisibility(View.GONE);

            rlSelectBoatRaceFragmentNointernet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaching and then attaching rebuilds the view, which reruns onCreateView
                    // and so this connectivity check.
                    getFragmentManager().beginTransaction()
                            .detach(SelectKeelBoatRaceFragment.this).attach(SelectKeelBoatRaceFragment.this
                    ).commit();
                }
            });
        }

        return rootView;
    }

    /**
     * Must run before clickListener and the visibility changes, which dereference these fields.
     */
    public void setupView() {
        rlSelectBoatRaceFragmentBack = rootView.findViewById(R.id.relative_layout_select_keel_boat_race_fragment_back);
        llSelectBoatRaceFragmentFullScreen = rootView.findViewById(R.id.linear_layout_select_keel_boat_race_fragment_full_screen);
        rlSelectBoatRaceFragmentNointernet = rootView.findViewById(R.id.relative_layout_select_keel_boat_race_fragment_nointernet);
        rlSelectBoatRaceFragmentNoRecord = rootView.findViewById(R.id.relative_layout_select_keel_boat_race_fragment_no_record);
        tvSelectBoatRaceFragmentActionbarTitle = rootView.findViewById(R.id.text_view_select_keel_boat_race_fragment_actionbar_title);
        lvSelectBoatRaceFragment = rootView.findViewById(R.id.list_view_select_keel_boat_race_fragment);
    }

    public void clickListener() {
        rlSelectBoatRaceFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    public void show_list() {
        tvSelectBoatRaceFragmentActionbarTitle.setText(getText(R.string.select_race));
        getRace();
    }

    public void getRace() {
        // Cleared first so that a second call replaces the list rather than extending it. The URL
        // is <server>/api/C600/GetRaces/<club id>; for example, club 12 gives .../GetRaces/12.
        getRacesList.clear();
        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL()
                + "/api/C600/GetRaces/" + clubDetail.getClubId(), new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                mProgressDialog.dismiss();
                try {
                    if (response.length() >= 1) {
                        // One GetRaces is built per element in response order, so ListView
                        // position i maps to getRacesList index i.
                        for (int i = 0; i < response.length(); i++) {
                            keelBoatracejsonobject = response.getJSONObject(i);
                            GetRaces getkeelrace = new GetRaces(keelBoatracejsonobject);
                            getRacesList.add(getkeelrace);
                        }

                        adapter = new GetRaceAdapter(getActivity(), getRacesList);
                        lvSelectBoatRaceFragment.setAdapter(adapter);
                        lvSelectBoatRaceFragment.requestLayout();

                        lvSelectBoatRaceFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // All three values are stored before the branch below, so they are
                                // set whether the screen goes back or forward.
                                pre.putString("keelBoatRaceId", getRacesList.get(position).getRaceId());
                                pre.putString("keelBoatRaceName", getRacesList.get(position).getRaceName());
                                pre.putString("keelBoatSeriesName", getRacesList.get(position).getSeriesName());

                                // back == 1: continue to the next screen chosen by "forward" instead of returning
                                if (back == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("club_detail", clubDetail);
                                    // keel_boat_fragment is always 1 here and travels to the next
                                    // screen together with the club.
                                    bundle.putInt("keel_boat_fragment", 1);

                                    // The saved tab index, or 0 if none is saved, is passed to
                                    // BackStackManager with the new fragment.
                                    int selectedTab = pre.getInt("selected_tab", 0);

                                    Fragment fragment = null;
                                    // forward 0 gives EnterRaceFragment and forward 1 gives
                                    // CountDownFragment; for example, arguments back=1 and
                                    // forward=1 open the countdown after a race is picked.
                                    if (forward == 0) {
                                        fragment = new EnterRaceFragment();
                                    } else if (forward == 1) {
                                        fragment = new CountDownFragment();
                                    }

                                    fragment.setArguments(bundle);

                                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(),
                                            selectedTab, fragment, null, true);
                                } else {
                                    // Any back value other than 1, including the default 0, just
                                    // returns with the race stored.
                                    getActivity().onBackPressed();
                                }
                            }
                        });
                    } else {
                        llSelectBoatRaceFragmentFullScreen.setVisibility(View.GONE);
                        rlSelectBoatRaceFragmentNointernet.setVisibility(View.GONE);
                        rlSelectBoatRaceFragmentNoRecord.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the dialog is already dismissed, and the list
                    // layout stays visible without an adapter if the error came during the loop.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // As for an empty answer, the no-record panel shows instead of the list.
                mProgressDialog.dismiss();
                llSelectBoatRaceFragmentFullScreen.setVisibility(View.GONE);
                rlSelectBoatRaceFragmentNointernet.setVisibility(View.GONE);
                rlSelectBoatRaceFragmentNoRecord.setVisibility(View.VISIBLE);
            }
        });
    }
}
