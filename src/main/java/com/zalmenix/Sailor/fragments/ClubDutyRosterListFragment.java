/*
 * Shows the duty roster for the club passed in the arguments under "club_detail", and scrolls to
 * the first upcoming duty. onCreate makes the backing list. onCreateView keeps the instance across
 * configuration changes, logs the screen view, prepares a progress dialog, starts the request,
 * then binds the views and the back and scroll listeners. The success callback checks the first
 * element for an authentication or authorization status, keeps only entries marked for display,
 * reverses their order through the adapter, and picks the row to select by comparing each entry's
 * date with the current time.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.ClubDutyRosterAdapter;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.ClubDutyRoster;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubDutyRosterListFragment extends Fragment {

    ListView lvClubDutyRosterListFragment;
    View rootView;
    /**
     * Static and replaced on each successful response; the focus loop reads its duty_roster list.
     */
    public static ClubDutyRosterAdapter arrayadapter;
    RelativeLayout rlClubDutyRosterListFragmentBack, rlClubDutyRosterListFragmentNoRecord, rlClubDutyRosterActionbar;
    /**
     * Made in onCreate, which with setRetainInstance(true) is not run again on a configuration
     * change, so the same list object is reused.
     */
    ArrayList<ClubDutyRoster> club_duty;
    JSONObject jsonobject;
    ProgressDialog mProgressDialog;
    Preferences pre;
    AsyncHttpClient client;
    ClubDetail clubDetail;
    TextView tvClubDutyRosterActionbarTitle;
    /**
     * Only list_focus_flag has an explicit 0; all three are filled by the date loop in the success
     * callback and keep their values between calls.
     */
    int list_focus, last_list_focus, list_focus_flag = 0;
    FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        club_duty = new ArrayList<ClubDutyRoster>();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance, and with it the fields and the list, when the activity is
        // recreated; only the view is rebuilt.
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.fragmentclubdutyrosterlist, container, false);
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The cast requires the fragment's context to be an Activity.
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "ClubDutyRosterListFragment", "ClubDutyRosterListFragment");

        pre = new Preferences(getActivity());
        client = new AsyncHttpClient();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        // The request is started before setupViews, but the view fields it uses are touched only
        // inside the callbacks.
        getClubDutyRosters();
        setupViews();
        addListeners();


        lvClubDutyRosterListFragment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // This fragment swaps the title text rather than its visibility: it is filled once
                // the first row scrolls away and set to empty at the top.
                if (firstVisibleItem > 0) {
                    rlClubDutyRosterActionbar.setVisibility(View.GONE);
                    tvClubDutyRosterActionbarTitle.setText(getString(R.string.club_duty_roster));
                } else {
                    rlClubDutyRosterActionbar.setVisibility(View.VISIBLE);
                    tvClubDutyRosterActionbarTitle.setText("");

                }

            }
        });

        return rootView;

    }

    /* Loads and shows the club duty roster for the current club */
    private void getClubDutyRosters() {

        try {
            // clubDetail comes from the arguments; if reading the id throws, the outer catch
            // prints it and no request or dialog is started.
            int clubId = clubDetail.getClubId();

            ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            String url = Common.constructClubDutyRosterURL(getContext(), pre, clubId);
            mProgressDialog.show();
            serviceManager.makeJSONArrayRequest(url, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                    mProgressDialog.dismiss();
                    // The clear runs before any branch, so an auth-failure reply also empties the
                    // list.
                    if (club_duty != null) {
                        club_duty.clear();
                    }
                    try {
                        if (response.length() <= 0) {
                            rlClubDutyRosterListFragmentNoRecord.setVisibility(View.VISIBLE);
                            lvClubDutyRosterListFragment.setVisibility(View.GONE);
                        } else {

                            if (response.length() > 0) {
                                // Only the first element carries the status check; optInt returns
                                // 0 when "Status" is absent, so ordinary roster rows pass through.
                                jsonobject = response.getJSONObject(0);

                                int status = jsonobject.optInt("Status");
                                if (status == 1 || status == 2) {
                                    // Authentication failed == 1 and Authorization failed == 2
                                    Common.Feedback feedback = Common.Feedback.AUTHORIZATION_FAILED;
                                    if(status == 1){
                                        feedback = Common.Feedback.AUTHENTICATION_FAILED;
                                        int club_id=clubDetail.getClubId();
                                        // On an authentication failure, the preference stored
                                        // under the club id as a string is removed.
                                        pre.remove(String.valueOf(club_id));
                                    }
                                    int selected_tab=pre.getInt("selected_tab",0);
                                    Common.showFeedbackMessage(getActivity(), feedback,selected_tab);
                                    // Returning here skips building and binding the adapter, so
                                    // the list view keeps whatever it showed before.
                                    return;
                                }
                            }

                            for (int i = 0; i < response.length(); i++) {
                                jsonobject = response.getJSONObject(i);
                                ClubDutyRoster clubDutyRoster = new ClubDutyRoster(jsonobject);
                                // Entries whose getDisplayInApp is false are parsed but dropped.
                                if(clubDutyRoster.getDisplayInApp()){
                                    club_duty.add(clubDutyRoster);
                                }


                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Pass results to ListViewAdapter Class
                    arrayadapter = new ClubDutyRosterAdapter(club_duty, getContext());
                    //Reverse the list order
                    arrayadapter.reverseOrder();

                    // Walks the reversed list and stops at the first entry whose date is not in
                    // the past, remembering the last past index as it goes.
                    for(int i=0;i<arrayadapter.duty_roster.size();i++)
                    {
                        String date1_string=arrayadapter.duty_roster.get(i).getDateTime();

                        // Parses "dd/MM/yyyy" with an English locale, which gives midnight at the
                        // start of that day in the device's time zone.
                        SimpleDateFormat sdformat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        Date d1 = null;
                        try {
                            d1 = sdformat.parse(date1_string);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        long date1_in_milliSeconds=d1.getTime();
                        long current_date_in_milliSeconds=System.currentTimeMillis();
                        // Because the parse gives midnight, an entry dated today is already behind
                        // the current time and counts as past, so the first entry dated tomorrow
                        // or later is chosen; with entries for last week, yesterday and next week,
                        // indices 0 and 1 set last_list_focus to 1, and index 2 sets list_focus to
                        // 2 and the flag.
                        if(current_date_in_milliSeconds<=date1_in_milliSeconds)
                        {
                            list_focus= i;
                            list_focus_flag=1;
                            break;
                        }
                        else{
                            last_list_focus=i;
                        }

                    }

                    // Binds the Adapter to the ListView
                    lvClubDutyRosterListFragment.setAdapter(arrayadapter);
                    // If no upcoming entry was found, selection falls back to the last past entry,
                    // which is the end of the list.
                    if(list_focus_flag==1)
                        lvClubDutyRosterListFragment.setSelection(list_focus);
                    else
                        lvClubDutyRosterListFragment.setSelection(last_list_focus);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                    // On failure, the list and any bound adapter are left unchanged; only the
                    // dialog is closed and a toast is shown.
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.try_again_later),
                            Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setupViews() {
        lvClubDutyRosterListFragment = (ListView) rootView.findViewById(R.id.list_view_club_duty_roster_list_fragment);
        rlClubDutyRosterListFragmentBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_club_duty_roster_list_fragment_back);
        rlClubDutyRosterListFragmentNoRecord = (RelativeLayout) rootView.findViewById(R.id.relative_layout_club_duty_roster_list_fragment_no_record);
        tvClubDutyRosterActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_club_duty_roster_actionbar_title);
        rlClubDutyRosterActionbar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_club_duty_roster_actionbar);


    }

    public void addListeners(){
        rlClubDutyRosterListFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow defers to the activity's back handling.
                getActivity().onBackPressed();
            }
        });

    }
}
