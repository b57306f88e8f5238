/*
 * Shows one duty roster passed in the fragment arguments, together with its tasks, which it
 * fetches from the web service. onCreateView binds the views and fills in the roster's name,
 * description and schedule note, then calls getDutyTasks. That request's callback either reports
 * an authentication or authorization failure, or turns the JSON array into DutyTask objects in
 * dutyTasksList. Those tasks are handed to a DutyTaskFragmentAdapter, its sortByTaskOrder is
 * applied, and each row view it builds is appended to the tasks layout. The progress dialog is
 * shown before the request and dismissed in both callbacks. The back icon and the hardware back
 * key both hand control to the activity's back handling.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.DutyTaskFragmentAdapter;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.DutyRoster;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.MarshMallowPermission;
import com.zalmenix.Sailor.utils.Preferences;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for displaying the details and tasks of a duty roster
 */
public class RosterTaskDetailFragment extends Fragment {


    public RosterTaskDetailFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Root of the inflated layout; setupViews and the request callback both look up views in it,
     * so it must be set before either runs.
     */
    View rootView;
    ProgressDialog mProgressDialog;

    public static int roster_detail_fragment_load;
    RelativeLayout rlDutyRosterDetailBack;

    TextView tvDutyRosterLongName, tvDutyRosterDescription, tvDutyRosterScheduleNote;
    LinearLayout llDutyRosterDescriptionLayout, llDutyRosterScheduleNoteLayout;

    ImageView ivDutyRosterDetailLogo;
    ClubDetail clubDetail;
    Preferences preference;
    MarshMallowPermission marshMallowPermission;

    DutyRoster dutyRoster;
    JSONObject jsonobject;

    /**
     * Tasks parsed from the latest successful response; created in onCreate and cleared at the
     * start of each success callback, so the list holds only that response's tasks.
     */
    ArrayList<DutyRoster.DutyTask> dutyTasksList;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Static, so the adapter built by the last successful request can be reached without this
     * instance; it is replaced by each request that returns tasks.
     */
    public static DutyTaskFragmentAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dutyTasksList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes instead of recreating it, so
        // its fields outlive a rotation.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        // Both "club_detail" here and "duty_roster" below are read from the arguments, so the
        // arguments bundle must be present; if getArguments returned null these calls would throw.
        clubDetail = (ClubDetail) bundle.getSerializable("club_detail");

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "RosterTaskDetailFragment", "RosterTaskDetailFragment");

        preference = new Preferences(getActivity());
        rootView = inflater.inflate(R.layout.fragmentdutyrosterdetail, container, false);
        marshMallowPermission = new MarshMallowPermission(getActivity());

        setupViews();

        // Runs after setupViews, which assigns the logo view and the back layout that addListeners
        // uses.
        Common.populateLogo(clubDetail, ivDutyRosterDetailLogo, getResources());
        addListeners();

        // Built before getDutyTasks is called, because that method shows it before sending the
        // request.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        dutyRoster = (DutyRoster) bundle.getSerializable("duty_roster");

        // With no roster in the arguments, the header stays as laid out and no tasks are
        // requested.
        if (dutyRoster != null) {
            // A value that is null, empty or the literal text "null" counts as absent. An absent
            // long name clears the title, while an absent description or schedule note hides its
            // whole layout rather than leaving an empty row.
            if ((dutyRoster.getLongName() != null) && (!dutyRoster.getLongName().equals("")) && (!dutyRoster.getLongName().equals(("null")))) {
                tvDutyRosterLongName.setText(dutyRoster.getLongName());
            } else {
                tvDutyRosterLongName.setText("");
            }
            if ((dutyRoster.getDescription() != null) && (!dutyRoster.getDescription().equals("")) && (!dutyRoster.getDescription().equals("null"))) {
                tvDutyRosterDescription.setText(dutyRoster.getDescription());
            } else {
                llDutyRosterDescriptionLayout.setVisibility(View.GONE);
            }
            if ((dutyRoster.getScheduleNote() != null) && (!dutyRoster.getScheduleNote().equals("")) && (!dutyRoster.getScheduleNote().equals("null"))) {
                tvDutyRosterScheduleNote.setText(dutyRoster.getScheduleNote());
            } else {
                llDutyRosterScheduleNoteLayout.setVisibility(View.GONE);
            }

            getDutyTasks();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view has to be focusable and hold focus in touch mode to receive the key events
        // that the listener below handles.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is forwarded to the activity once, on its release, and consumed; other
                // keys keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    getActivity().onBackPressed();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public void setupViews() {
        rlDutyRosterDetailBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_duty_roster_detail_back_layout);
        tvDutyRosterLongName = (TextView) rootView.findViewById(R.id.text_view_duty_roster_long_name);
        tvDutyRosterDescription = (TextView) rootView.findViewById(R.id.text_view_duty_roster_description);
        tvDutyRosterScheduleNote = (TextView) rootView.findViewById(R.id.text_view_duty_roster_schedule_note);

        llDutyRosterDescriptionLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_duty_roster_description_layout);
        llDutyRosterScheduleNoteLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_duty_roster_schedule_note_layout);

        ivDutyRosterDetailLogo = (ImageView) rootView.findViewById(R.id.image_view_duty_roster_detail_logo);
    }

    /**
     * Function to get the duty task info from webservice
     */
    private void getDutyTasks() {
        try {
            // A null club or roster, or any error while building the URL or sending, lands in the
            // outer catch and is only printed.
            int club_id = clubDetail.getClubId();

            String request_url = Common.constructDutyTaskURL(getContext(), preference, club_id, dutyRoster.getDutyId());

            ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            mProgressDialog.show();
            serviceManager.makeJSONArrayRequest(request_url, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int status_code, Header[] headers, JSONArray response) {

                    // The dialog is dismissed before parsing, so it closes even when the response
                    // carries a failure status or bad JSON.
                    mProgressDialog.dismiss();
                    if (dutyTasksList != null) {
                        dutyTasksList.clear();
                    }

                    try {
                        //To verify if the authorization/authentication failed
                        if (response.length() > 0) {
                            if (response.length() > 0) {
                                jsonobject = response.getJSONObject(0);
                                // The first element doubles as a status check. Status 1 is an
                                // authentication failure and also removes the preference stored
                                // under the club id's string form; Status 2 is an authorization
                                // failure. Either one shows feedback for the saved "selected_tab"
                                // (0 if unset) and stops before any task is built. A missing
                                // Status reads as 0 and falls through.
                                int status = jsonobject.optInt("Status");

                                if (status == 1 || status == 2) {
                                    Common.Feedback feedback = Common.Feedback.AUTHORIZATION_FAILED;
                                    if (status == 1) {
                                        feedback = Common.Feedback.AUTHENTICATION_FAILED;

                                        int clubId = clubDetail.getClubId();
                                        preference.remove(String.valueOf(clubId));
                                    }

                                    int currentTab = preference.getInt("selected_tab", 0);
                                    Common.showFeedbackMessage(getActivity(), feedback, currentTab);
                                    return;
                                }
                            }

                            // Every element becomes a task, including the first one once it has
                            // passed the status check. A missing TaskOrder becomes 0 and a missing
                            // TaskDescription an empty string, since optInt and optString return
                            // those defaults.
                            for (int i = 0; i < response.length(); i++) {
                                jsonobject = response.getJSONObject(i);
                                DutyRoster.DutyTask dutyTask = new DutyRoster.DutyTask();
                                dutyTask.setTaskOrder(jsonobject.optInt("TaskOrder"));
                                dutyTask.setTaskDescription(jsonobject.optString("TaskDescription"));

                                dutyTasksList.add(dutyTask);
                            }

                            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.tasksListLayout);

                            // populates the tasks layout with the duty tasks using an adapter
                            if (dutyTasksList.size() > 0) {
                                // sortByTaskOrder is applied before any row is built. Each row is
                                // then created by the adapter's getView with no recycled view and
                                // appended to tasksListLayout in adapter position order. An empty
                                // response adds no rows.
                                adapter = new DutyTaskFragmentAdapter(getActivity(), dutyTasksList);
                                adapter.sortByTaskOrder();

                                for (int i = 0; i < adapter.getCount(); i++) {
                                /* Get the same type View from your adapter */
                                    View viewForPosition = adapter.getView(i, null, linearLayout);

                                /* Add it to your LinearLayout */
                                    linearLayout.addView(viewForPosition);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // An element that is not a JSON object stops the loop here; tasks parsed
                        // before it stay in the list, but no rows are added.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    // On a failed request the dialog is closed and a try-again toast is shown; the
                    // task list and layout are left as they were.
                    mProgressDialog.dismiss();

                    Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addListeners() {
        rlDutyRosterDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back icon does the same as the hardware back key handled in
                // onResume.
                getActivity().onBackPressed();
            }
        });
    }
}
