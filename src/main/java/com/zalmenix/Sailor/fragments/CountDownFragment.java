/*
 * Drives a race-start countdown screen from two chained server requests, keeping the selected
 * boat, race and series in Preferences between visits. The first request checks that the stored
 * race still belongs to the club and then reads that race's pursuit entries to set startDate for
 * the stored boat. The second pass through the same pursuit endpoint fills the visible details and
 * starts a main-thread runnable that rewrites the timer once a second from startDate. The progress
 * dialog opened in onCreateView is closed by dismissProgress in whichever callback ends the chain.
 * The runnable's posts live on the handler field and are cleared with the view.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.CountDownAdapter;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetRaces;
import com.zalmenix.Sailor.model.PursuitBoat;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.DateUtils;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the countdown to the selected keelboat's start time in the selected race, along with the
 * race's pursuit boat list. The flow is getActiveStatus, which checks the race and sets startDate, and
 * then loadData, which fills the list and starts the per-second ticker.
 */
public class CountDownFragment extends Fragment {

    View rootView;
    Preferences pre;
    ClubDetail clubDetail;
    Timer timer;
    CountDownAdapter adapter;
    TextView tvCountDownRaceActualStartTime, tvCountDownBoat, tvCountDownTimer, tvCountDownRace, tvCountDownCourseDescription,
            tvCountDownAlert, tvCountDownActionbarTitle;
    ListView lvCountDown;
    LinearLayout llCountDownRace, llCountDownCourseDescription;
    RelativeLayout rlCountDownBack;
    /**
     * Assigned only in getActiveStatus's inner callback, from the matching entry's StartTime, and
     * read by the ticker on every tick; null means there is nothing to count towards.
     */
    Date startDate;
    /**
     * Stays null until a race list with at least one element arrives, then holds whether any
     * listed race matched the stored race id.
     */
    Boolean activeStatus;
    /**
     * Holds the last race element read in getActiveStatus's loop; nothing else reads it.
     */
    JSONObject keelBoatracejsonobject;
    ProgressDialog mProgressDialog;
    NestedScrollView nsCountDown;
    FirebaseAnalytics firebaseAnalytics;
    /** Runs the per-second ticker; its posts are removed when the view goes. */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cancels the Timer made in onCreateView; the per-second ticker runs on handler instead and is
     * stopped in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ticker writes to this view; a new view starts its own ticker in loadData.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentcountdown, container, false);

        // Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "CountDownFragment", "CountDownFragment");

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);

        pre = new Preferences(getActivity());
        final Bundle bundle = this.getArguments();
        // The caller must pass a ClubDetail under club_detail, because getArguments is used
        // without a null check and getActiveStatus builds its URL from the club id.
        clubDetail = (ClubDetail) bundle.getSerializable("club_detail");
        // A Timer from an earlier view of this same fragment instance is cancelled before being
        // replaced, so at most one is held.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        setupView();

        tvCountDownBoat.setText(pre.getString("keelBoatName"));

        // An empty stored race id means no race is chosen; then no request is made and the dialog
        // is never shown, so nothing needs dismissing.
        if (!pre.getString("keelBoatRaceId").isEmpty()) {
            tvCountDownTimer.setVisibility(View.VISIBLE);
            tvCountDownAlert.setVisibility(View.GONE);
            // The dialog is dismissed only from dismissProgress in the request callbacks.
            mProgressDialog.show();
            getActiveStatus();
        } else {
            tvCountDownTimer.setVisibility(View.GONE);
            tvCountDownAlert.setText(getResources().getText(R.string.no_keelboat_selected));
        }

        // Shown at once from stored values; if getActiveStatus later finds the race gone, it
        // replaces this text with the select_race string.
        tvCountDownRace.setText(pre.getString("keelBoatSeriesName") + " / " + pre.getString("keelBoatRaceName"));


        clickListener();

        return rootView;
    }

    /**
     * Binds every view field from rootView; it must run before clickListener or any request
     * callback touches those fields.
     */
    public void setupView() {
        tvCountDownRaceActualStartTime = (TextView) rootView.findViewById(R.id.text_view_count_down_race_actual_start_time);
        tvCountDownBoat = (TextView) rootView.findViewById(R.id.text_view_count_down_boat);
        tvCountDownTimer = (TextView) rootView.findViewById(R.id.text_view_count_down_timer);
        lvCountDown = (ListView) rootView.findViewById(R.id.list_view_count_down);
        llCountDownRace = (LinearLayout) rootView.findViewById(R.id.linear_layout_count_down_race);
        tvCountDownRace = (TextView) rootView.findViewById(R.id.text_view_count_down_race);
        tvCountDownAlert = (TextView) rootView.findViewById(R.id.text_view_count_down_alert);
        rlCountDownBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_count_down_back);
        tvCountDownActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_count_down_actionbar_title);
        nsCountDown = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_count_down);

        llCountDownCourseDescription = (LinearLayout) rootView.findViewById(R.id.linear_layout_count_down_course_description);
        tvCountDownCourseDescription = (TextView) rootView.findViewById(R.id.text_view_count_down_course_description);
    }

    public void clickListener() {
        llCountDownRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = null;
                // Opens the race picker on the current tab's back stack, handing on the same club
                // detail so the picker works for this club.
                fragment = new SelectKeelBoatRaceFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("club_detail", clubDetail);
                fragment.setArguments(bundle);
                // Falls back to tab 0 when no tab has been stored.
                int selectedTab = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
            }
        });

        rlCountDownBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        tvCountDownActionbarTitle.setVisibility(View.GONE);

        nsCountDown.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The title appears once the content has scrolled down by at least one pixel and
                // hides again when scrollY is back to 0 with scrollX at 0, e.g. scrolling from 40
                // to 0 hides it.
                if (scrollY >= 1) {
                    tvCountDownActionbarTitle.setVisibility(View.VISIBLE);
                } else if (scrollX == 0) {
                    tvCountDownActionbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fetches the pursuit boats for the stored race a second time, then fills the course
     * description, actual start time and list. It depends on startDate having been set by
     * getActiveStatus.
     */
    public void loadData() {
        ServiceManager.getInstance(getContext()).makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c600/GetPursuitBoats/" + pre.getString("keelBoatRaceId"), new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                // The view may have gone before the answer arrived; then no ticker is started for
                // it (a new view loads again).
                if (getView() == null) {
                    return;
                }
                try {
                    final PursuitBoat pursuitBoat = new PursuitBoat(response);
                    // The course description is expected to be non-null here, since isEmpty is
                    // called on it directly.
                    if (!pursuitBoat.getCourseDescription().isEmpty()) {
                        llCountDownCourseDescription.setVisibility(View.VISIBLE);
                        tvCountDownCourseDescription.setText(pursuitBoat.getCourseDescription());
                    } else {
                        llCountDownCourseDescription.setVisibility(View.GONE);
                    }
                    // With no stored boat id no ticker is posted, and the alert replaces the
                    // timer.
                    if (!pre.getString("keelBoatId").isEmpty()) {
                        // Refreshes the countdown to the boat's start time every second
                        // The first tick runs after 10 ms. The runnable then reposts itself every
                        // 1000 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Date now = Calendar.getInstance().getTime();
                                // The ticker does nothing while startDate is null, for example when
                                // the boat is not among the entries.
                                if ((!pursuitBoat.getPursuitBoatList().isEmpty() || pursuitBoat.getPursuitBoatList() != null)
                                        && startDate != null) {

                                    // A negative difference means the start is still ahead, so the
                                    // countdown branch shows time remaining.
                                    long diff = now.getTime() - startDate.getTime();
                                    if (diff < 0) {
                                        // Example: 3,725,000 ms before the start gives 3725 s, 62
                                        // min and 1 h, shown as -1:2:5, since the minute and
                                        // second fields are taken modulo 60 and not zero-padded.
                                        long startTimeDiff = startDate.getTime() - now.getTime();
                                        long diffSeconds = startTimeDiff / 1000;
                                        long diffMinutes = diffSeconds / 60;
                                        long diffHours = diffMinutes / 60;
                                        tvCountDownTimer.setText("-" + diffHours + ":" + diffMinutes % 60 + ":" + diffSeconds % 60);

                                    } else {
                                        long diffSeconds = diff / 1000;
                                        long diffMinutes = diffSeconds / 60;
                                        long diffHours = diffMinutes / 60;
                                        // Once the start has passed the text turns light green and
                                        // counts up in the same form, e.g. 65,000 ms after the
                                        // start shows +0:1:5.
                                        tvCountDownTimer.setTextColor(getResources().getColor(R.color.light_green));
                                        tvCountDownTimer.setText("+" + diffHours + ":" + diffMinutes % 60 + ":" + diffSeconds % 60);
                                    }

                                }
                                // Reposting happens whether or not anything was drawn, so the loop
                                // keeps running until onDestroyView removes the handler's
                                // callbacks.
                                handler.postDelayed(this, 1000);
                            }
                        }, 10);
                    } else {
                        tvCountDownTimer.setVisibility(View.GONE);
                        tvCountDownAlert.setVisibility(View.VISIBLE);
                        tvCountDownAlert.setText(getResources().getText(R.string.no_keelboat_selected));
                    }
                    if (!pursuitBoat.getActualStartTime().isEmpty() || pursuitBoat.getActualStartTime() != null)
                    {
                        String time = DateUtils.formatDateAndTime(pursuitBoat.getActualStartTime());
                        tvCountDownRaceActualStartTime.setText(time);
                    }

                    // The list shows every entry from the response, whether or not the stored boat
                    // is among them.
                    adapter = new CountDownAdapter(getActivity(), pursuitBoat.getPursuitBoatList());
                    lvCountDown.setAdapter(adapter);
                    lvCountDown.setNestedScrollingEnabled(true);

                    // Closed only after the list is in place, so the dialog covers the whole load.
                    dismissProgress();

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On failure only the dialog closes; the alert and timer keep whatever state
                // getActiveStatus left them in.
                dismissProgress();
            }
        });
    }

    /**
     * Loads the club's races, and only if the stored race id is still found there requests that
     * race's pursuit entries to set startDate, choose the alert text and call loadData. The chain
     * ends in one of three ways: the stored race is cleared, an alert replaces the timer, or
     * loadData takes over.
     */
    public void getActiveStatus() {
        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/C600/GetRaces/" + clubDetail.getClubId(), new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    // An empty race array does nothing further in this callback.
                    if (response.length() >= 1) {

                        // Reset before the scan, and the loop does not stop at a match, so one
                        // match anywhere in the array is enough to keep it true.
                        activeStatus = false;

                        for (int i = 0; i < response.length(); i++) {
                            keelBoatracejsonobject = response.getJSONObject(i);
                            GetRaces races = new GetRaces(keelBoatracejsonobject);
                            if (pre.getString("keelBoatRaceId").contains(races.getRaceId())) {
                                activeStatus = true;
                            }
                        }

                        // The stored race no longer belongs to the club, so its id, race name and
                        // series name are all cleared and the header asks for a race to be chosen.
                        if (!activeStatus) {
                            tvCountDownAlert.setText(getResources().getText(R.string.please_select_a_race_to_see_start_times));
                            tvCountDownAlert.setVisibility(View.VISIBLE);
                            tvCountDownTimer.setVisibility(View.GONE);
                            pre.putString("keelBoatRaceId", null);
                            pre.putString("keelBoatRaceName", null);
                            pre.putString("keelBoatSeriesName", null);
                            tvCountDownRace.setText(getResources().getText(R.string.select_race));
                            dismissProgress();

                        } else {
                            // The same endpoint loadData calls; this first pass only decides
                            // startDate and which alert, if any, to show.
                            ServiceManager.getInstance(getContext()).makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c600/GetPursuitBoats/" + pre.getString("keelBoatRaceId"), new ServiceManager.JSONObjectRequestListener() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    try {
                                        final PursuitBoat pursuitBoat = new PursuitBoat(response);

                                        // The pattern is day/month/four-digit year on a 12-hour
                                        // clock with an AM/PM marker, read in English whatever the
                                        // device's locale, as the server sends it. A StartTime
                                        // that does not match it throws a RuntimeException.
                                        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy h:mm:ss a", Locale.US);
                                        // With no entries at all the start time is treated as
                                        // unpublished and loadData is not called, so the list
                                        // stays empty.
                                        if (pursuitBoat.getPursuitBoatList().isEmpty() || pursuitBoat.getPursuitBoatList() == null) {
                                            tvCountDownTimer.setVisibility(View.GONE);
                                            tvCountDownAlert.setVisibility(View.VISIBLE);
                                            tvCountDownAlert.setText(getResources().getText(R.string.start_time_not_yet_published));
                                            dismissProgress();
                                        } else {
                                            tvCountDownAlert.setVisibility(View.GONE);
                                            tvCountDownTimer.setVisibility(View.VISIBLE);
                                            // Lets the alert below tell a boat that is missing
                                            // from the entries apart from one that is entered
                                            // without a start time.
                                            boolean listed = false;
                                            for (int i = 0; i < pursuitBoat.getPursuitBoatList().size(); i++) {
                                                // If several entries share the BoatId, the last one
                                                // wins. An entered boat has no StartTime until the
                                                // start times are published.
                                                if (pre.getString("keelBoatId").equals(pursuitBoat.getPursuitBoatList().get(i).get("BoatId"))) {
                                                    listed = true;
                                                    String startTime = pursuitBoat.getPursuitBoatList().get(i).get("StartTime");
                                                    try {
                                                        startDate = startTime == null ? null : format.parse(startTime);
                                                    } catch (ParseException e) {
                                                        throw new RuntimeException(e);
                                                    }
                                                }
                                            }
                                            // If no entry matched, the boat is not entered in this
                                            // race; if it matched without a start time, its start
                                            // time is not yet published.
                                            if (startDate == null) {
                                                tvCountDownTimer.setVisibility(View.GONE);
                                                tvCountDownAlert.setVisibility(View.VISIBLE);
                                                tvCountDownAlert.setText(getResources().getText(listed ? R.string.start_time_not_yet_published : R.string.boat_not_a_series_race_entry));
                                            }
                                            // This runs even when startDate is null, so the list and
                                            // course details still appear without a ticking timer.
                                            loadData();
                                        }
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    dismissProgress();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A malformed race array is only logged here.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // A failed race request only closes the dialog; the stored race and the views are
                // left as they were.
                dismissProgress();
            }
        });

    }

    /**
     * Closes the dialog only while it is showing and swallows any exception from dismiss, so a
     * callback that arrives after the screen has gone does not propagate one.
     */
    private void dismissProgress() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } catch (final Exception e) {

        }
    }
}
