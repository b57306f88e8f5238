/*
 * Shows the sessions of one club as a list and saves the one the user taps into Preferences.
 * onCreateView reads the club and a back flag from the arguments and binds the views through
 * setupView and backPressed. It then either shows a no-internet panel or calls apiSession.
 * apiSession fetches a JSON array of sessions for the club id, wraps each element in a GetSession,
 * fills a SessionAdapter and attaches the item listener. On a tap the session's fields go to
 * Preferences, and the back flag decides between pushing the next sign-on screen onto the current
 * tab and returning to the previous screen.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.SessionAdapter;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetSession;
import com.zalmenix.Sailor.model.Session;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSessionFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it; setupView reads views through it, so
     * it must be inflated before setupView runs.
     */
    public static View rootView;
    FirebaseAnalytics firebaseAnalytics;
    ArrayList<Session> sessionList;
    Preferences pre;
    ListView lvSelectSessionFragment;
    SessionAdapter adapter;
    ArrayList<GetSession> getSession;
    JSONObject jsonobject;
    RelativeLayout rlSelectSessionFragmentBack, rlSelectSessionFragmentNointernet;
    LinearLayout llSelectSessionFragmentFullScreen;
    TextView tvSelectSessionFragmentActionbarTitle;
    ProgressDialog mProgressDialog;
    Connectivity connectivity;
    /**
     * Set from Connectivity each time onCreateView runs, so a rebuilt view checks the network
     * again.
     */
    Boolean isInternetPresent = false;
    ClubDetail clubDetail;
    /**
     * Comes from the "back" argument; 1 makes a tap open the next sign-on screen, and any other
     * value, including 0 when the key is absent, just goes back.
     */
    int back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentselectsession, container, false);

        // getArguments() must be non-null and hold "club_detail", because its club id later
        // becomes the last segment of the request URL.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        back = getArguments().getInt("back");

        pre = new Preferences(getContext());

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen(((Activity) getContext()), "SelectSessionFragment", "SelectSessionFragment");

        // initialize progress dialog
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled by the user; only the success, JSON-error and failure
        // paths in apiSession close it.
        mProgressDialog.setCancelable(false);


        sessionList = new ArrayList<>();

        //Setup the view
        setupView();

        //set the on click
        backPressed();

        // get Internet status
        isInternetPresent = Connectivity.isConnected(getActivity());
        // The views tested here exist only because setupView ran just above; calling this block
        // before setupView would dereference null fields.
        if (isInternetPresent) {
            llSelectSessionFragmentFullScreen.setVisibility(View.VISIBLE);
            rlSelectSessionFragmentNointernet.setVisibility(View.GONE);
            // Async call when internet status is true
            mProgressDialog.show();
            tvSelectSessionFragmentActionbarTitle.setText(getText(R.string.select_session));
            apiSession();
        } else {
            llSelectSessionFragmentFullScreen.setVisibility(View.GONE);
            rlSelectSessionFragmentNointernet.setVisibility(View.VISIBLE);

            rlSelectSessionFragmentNointernet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaching and reattaching the same fragment rebuilds its view, so
                    // onCreateView runs again and rechecks connectivity; this is how a tap on the
                    // panel retries.
                    getFragmentManager().beginTransaction().detach(SelectSessionFragment.this).attach(SelectSessionFragment.this).commit();
                }
            });
        }
        return rootView;
    }

    public void setupView() {
        rlSelectSessionFragmentBack = rootView.findViewById(R.id.relative_layout_select_session_fragment_back);
        llSelectSessionFragmentFullScreen = rootView.findViewById(R.id.linear_layout_select_session_fragment_full_screen);
        rlSelectSessionFragmentNointernet = rootView.findViewById(R.id.relative_layout_select_session_fragment_nointernet);
        tvSelectSessionFragmentActionbarTitle = rootView.findViewById(R.id.text_view_select_session_fragment_actionbar_title);
        lvSelectSessionFragment = rootView.findViewById(R.id.list_view_select_session_fragment);
    }

    public void backPressed() {
        rlSelectSessionFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    // http server call for session
    public void apiSession() {
        mProgressDialog.show();
        ServiceManager serviceManager = ServiceManager.getInstance(getContext());
        // The URL is the configured server URL plus "/api/c400/GetSessions/" plus the club id, so
        // a club id of 42 requests ".../api/c400/GetSessions/42".
        serviceManager.makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c400/GetSessions/" + clubDetail.getClubId(), new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A fresh list for each response, so a reload replaces the earlier sessions rather
                // than adding to them.
                getSession = new ArrayList<>();
                try {
                    // A JSONException on any element ends the loop, so no adapter is set and no
                    // click listener is attached; the dialog is closed as on failure.
                    for (int i = 0; i < response.length(); i++) {
                        jsonobject = response.getJSONObject(i);
                        // parse as a GetSession object
                        GetSession session = new GetSession(jsonobject);
                        getSession.add(session);
                    }
                    adapter = new SessionAdapter(getActivity(), getSession);
                    // The adapter is set before the click listener is attached, so a row can only
                    // be tapped once its data is in place.
                    lvSelectSessionFragment.setAdapter(adapter);
                    mProgressDialog.dismiss();
                    // when session is on clicked then
                    // share preferences put session id, previous session id,
                    //session name, is sailing session, isAuthenticate
                    //and info id
                    lvSelectSessionFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The row is read from this screen's adapter's sessionList by
                            // position, not from getSession. Both sessionId and previousSessionId
                            // get the same id, and infoId is cleared.
                            pre.putString("sessionId", adapter.sessionList.get(position).getSessionId());
                            pre.putString("previousSessionId", adapter.sessionList.get(position).getSessionId());
                            pre.putString("sessionName", adapter.sessionList.get(position).getSessionName());
                            pre.putString("isSailingSession", adapter.sessionList.get(position).getIsSailingSession());
                            pre.putString("isAuthenticate", adapter.sessionList.get(position).getIsAuthenticate());
                            pre.putString("infoId", null);
                            // "selected_tab" defaults to 0 and names the tab whose back stack
                            // BackStackManager pushes the next screen onto.
                            if (back == 1) {
                                final int selectedTab = pre.getInt("selected_tab", 0);
                                // open the next sign on screen based on
                                //isSailingSession, isAuthenticate and the stored boat sign in phone number
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("club_detail", clubDetail);
                                // A sailing session opens SignOnOffControllerFragment. A
                                // non-sailing session that needs authentication and has an empty
                                // "boatSigninPhoneNumber" opens SignOnBoatFeedbackFragment. Every
                                // other "false" case opens the controller, and a value that is
                                // neither "true" nor "false" pushes nothing.
                                if (pre.getString("isSailingSession").equals("true")) {
                                    Fragment fragment = new SignOnOffControllerFragment();
                                    fragment.setArguments(bundle);
                                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
                                } else if (pre.getString("isSailingSession").equals("false")) {
                                    if (pre.getString("isAuthenticate").equals("true")) {
                                        if (pre.getString("boatSigninPhoneNumber").length() == 0) {
                                            Fragment fragment = new SignOnBoatFeedbackFragment();
                                            // Data 1 makes the feedback screen show the one-time
                                            // authentication intro; its Continue button then leads
                                            // to SignOnBoatFragment.
                                            bundle.putInt("data", 1);
                                            fragment.setArguments(bundle);
                                            BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
                                        } else {
                                            Fragment fragment = new SignOnOffControllerFragment();
                                            fragment.setArguments(bundle);
                                            BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
                                        }
                                    } else {
                                        Fragment fragment = new SignOnOffControllerFragment();
                                        fragment.setArguments(bundle);
                                        BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
                                    }
                                }
                            } else {
                                // With any back value other than 1, the only effect of the tap is
                                // the preferences written above before the previous screen is
                                // shown again.
                                getActivity().onBackPressed();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONArray errorResponse) {
                // On an HTTP failure only the dialog closes; the list stays empty and no message
                // is shown.
                mProgressDialog.dismiss();
            }
        });
    }
}
