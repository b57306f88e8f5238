/*
 * Shows a keelboat menu screen for the club, class or regatta whose id is stored in preferences.
 * It fetches that entry's detail from /api/c365/{id}, builds a 13-row menu list plus fixed rows,
 * and shows or hides rows from the returned flags and from whether a token is stored. When the
 * detail arrives, the success callback runs a fixed sequence: build the list and adapter, fill the
 * name, logo and background, apply row visibility, size the list, wire item clicks, act on a
 * pending notification, update the duty badge, then load tide and weather. Menu taps push a
 * fragment through BackStackManager on the current tab, open a web view through Common, or first
 * ask the server to authorise the keelboat token or list races. The clubDetail, preferences and
 * adapter fields are shared by all these steps, and a badge broadcast reruns the list and
 * visibility steps against the same clubDetail.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.activities.SearchView;
import com.zalmenix.Sailor.adapter.MainScreenAdapter;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.BadgeCount;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetRaces;
import com.zalmenix.Sailor.model.GetSession;
import com.zalmenix.Sailor.model.Notify;
import com.zalmenix.Sailor.model.Tide;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;
import com.zalmenix.Sailor.utils.Util;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method below reads view fields that setupViews assigns from rootView, so onCreateView must
 * have inflated the layout and called setupViews before any of them runs.
 */
public class KeelBoatFragment extends Fragment {

    /**
     * Created anew by populateListViewItems on each rebuild. showOrHideRows, heightOfListview and
     * the item click handler all read its hidden-position set, so they must run after it.
     */
    MainScreenAdapter adapter;

    TextView tvKeelBoatFragmentName, tvKeelBoatFragmentTitle, tvKeelBoatFragmentActionbarTitle, tvKeelBoatFragmentMessageLine1, tvKeelBoatFragmentMessageLine2, tvKeelBoatFragmentMydutiesBadgeCount,
            tvKeelBoatFragmentAdvertisement, tvKeelBoatFragmentClubClassRegattaDetail, tvllKeelBoatFragmentOptionalRow1, tvllKeelBoatFragmentOptionalRow2;
    ImageView ivKeelBoatFragmentLogo, ivKeelBoatBackground, ivKeelBoatFragmentHome;
    FirebaseAnalytics firebaseAnalytics;
    NestedScrollView nsKeelBoatFragment;
    RelativeLayout rlKeelBoatFragmentToolbar, rlKeelBoatFragmentNoclub;
    LinearLayout llKeelBoatFragmentSailingconditions, llKeelBoatFragmentForecast, llKeelBoatFragmentWebcam,
            llKeelBoatFragmentFacebook, llKeelBoatFragmentWebsite, llKeelBoatFragmentContact, llKeelBoatFragmentResult,
            llKeelBoatFragmentMyduties, llKeelBoatFragmentClubduty, llKeelBoatFragmentMembershiplist, llResultLayout, llKeelBoatFragmentMemberonlyLayout,
            llKeelBoatFragmentListLayout, llKeelBoatFragmentToplv, llKeelBoatFragmentBottomlv, llKeelBoatFragmentMessage, llKeelBoatFragmentTopten,
            llKeelBoatFragmentInstagram, llKeelBoatFragmentOptionalRow1, llKeelBoatFragmentOptionalRow2,
            llKeelBoatFragmentListviewTopline, llKeelBoatFragmentTrialTopline, llKeelBoatFragmentRequestFreeTrial, llKeelBoatFragmentOptionalTopline,
            llKeelBoatFragmentClubdetail, llKeelBoatFragmentTide, llKeelBoatFragmentWindforecast, llKeelBoatFragmentLiveweather2, llKeelBoatFragmentAd,
            llKeelBoatFragmentSelectOtb, llKeelBoatFragmentRacingRules, llKeelboatFragmentSelectOtbTopline;
    View rootView;
    ProgressDialog mProgressDialog;
    ListView lvKeelBoatFragment;
    Connectivity connectivity;
    /**
     * resume stays false until the first onResume after the view is created, so only later resumes
     * recheck notifications.
     */
    Boolean isInternetPresent = false, resume;
    /**
     * The three bottom-bar badge counters live in the activity's layout, not this fragment's, and
     * setupViews looks them up through the activity.
     */
    TextView club_badge_count;
    TextView class_badge_count;
    TextView regatta_badge_count;
    Preferences pre;
    /**
     * Starts as the intent extra and is replaced by the parsed server response. Every navigation
     * passes it on as the "club_detail" argument.
     */
    ClubDetail clubDetail;
    /**
     * Pending notification, read from the intent and set to null once handled, so each read is
     * acted on at most once.
     */
    Notify notify;
    /**
     * Races parsed by getRace, rebuilt from scratch on every response.
     */
    ArrayList<GetRaces> getRaces;
    ArrayList<GetSession> getSession;
    JSONObject jsonobject, jsonobjectRace;


    /**
     * Title and URL pairs for menu rows 4 and 5 and the two standalone optional rows, filled by
     * optionalRows from the first optional menu entry. Null means the row has no data.
     */
    String optionalRow1 = null;
    String optionalRowUrl1 = null;
    String optionalRow2 = null;
    String optionalRowUrl2 = null;
    String linkedAppUrl = null;
    String linkedAppName = null;

    /**
     * Builds the screen each time the view is created, including after the offline retry below
     * detaches and reattaches this fragment. Online, it hides the server-dependent sections, shows
     * a progress dialog and requests the detail. Offline, it swaps the scroll view for a retry
     * message and sends no request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pre = new Preferences(getActivity());
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        rootView = inflater.inflate(R.layout.fragmentkeelboat, container, false);
        Intent intent = getActivity().getIntent();
        // These extras are only a starting value. The online path overwrites clubDetail with the
        // server response, and onResume tests it for null.
        clubDetail = (ClubDetail) intent.getSerializableExtra("club_detail");
        notify = (Notify) intent.getSerializableExtra("notify");
        connectivity = new Connectivity();
        // Reset here so that the first onResume after this view is created does not rerun the
        // notification check.
        resume = false;
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "KeelBoatFragment", "KeelBoatFragment");
        // Must come after rootView is inflated, because nearly every lookup goes through rootView;
        // every view field is null before this call.
        setupViews();
        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {
            // These sections stay hidden until showOrHideRows decides from the server response
            // whether they apply.
            llKeelBoatFragmentMemberonlyLayout.setVisibility(View.GONE);
            llResultLayout.setVisibility(View.GONE);
            llKeelBoatFragmentSailingconditions.setVisibility(View.GONE);
            llKeelBoatFragmentRequestFreeTrial.setVisibility(View.GONE);
            llKeelBoatFragmentClubdetail.setVisibility(View.GONE);
            llKeelBoatFragmentAd.setVisibility(View.GONE);
            // Clears any stored session id each time the screen loads while online.
            pre.putString("sessionId", null);
            llKeelBoatFragmentSelectOtb.setVisibility(View.GONE);

            ivKeelBoatFragmentHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent(getActivity(), SearchView.class);
                    startActivity(mainIntent);
                }
            });
            Common.generateTitleAndActionBarTitle(tvKeelBoatFragmentTitle, tvKeelBoatFragmentActionbarTitle, pre, getString(R.string.club), getString(R.string.classname), getString(R.string.regatta));
            tvKeelBoatFragmentClubClassRegattaDetail.setText(getString(R.string.more_information));
            tvKeelBoatFragmentActionbarTitle.setVisibility(View.GONE);
            nsKeelBoatFragment.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Any vertical scroll of at least one pixel shows the compact toolbar title,
                    // which is otherwise kept hidden.
                    if (scrollY >= 1) {
                        tvKeelBoatFragmentActionbarTitle.setVisibility(View.VISIBLE);
                    } else if (scrollX == 0) {
                        tvKeelBoatFragmentActionbarTitle.setVisibility(View.GONE);
                    }
                }
            });
            // This one dialog is shared: getRace, the token checks and loadTide show or dismiss
            // the same instance, so it must exist before any click handler can run.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            // The listeners read clubDetail when a row is tapped, not now, so they can be wired
            // before the response arrives. A tap before then sees the intent's clubDetail.
            addListeners();
            Util.hide(getActivity(), rlKeelBoatFragmentToolbar);

            Common.bottomNavigationBadge(club_badge_count, class_badge_count, regatta_badge_count, pre);
            // The stored selection id, default 0, is both the metric id and the path id of the
            // detail request.
            int selectedId = pre.getInt("selected_id", 0);
            Boolean isClassPage = false;
            Common.postMetric(selectedId, isClassPage, getContext());

            // Example: a selected_id of 42 requests the server URL followed by /api/c365/42.
            String url = PropertyReader.getInstance(getContext()).getServerURL()
                    + "/api/c365/" + selectedId;

            ServiceManager.getInstance(getContext()).makeJSONObjectRequest(url, new ServiceManager.JSONObjectRequestListener() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject jsonObject) {
                    // The dialog is dismissed first, even when the fragment has since lost its
                    // context and none of the steps below run.
                    dismissProgress();
                    clubDetail = new ClubDetail(jsonObject);
                    // getContext() is null once the fragment is detached. The UI steps are skipped
                    // then, because they need resources and the activity.
                    if (getContext() != null) {
                        // Order matters. populateListViewItems calls optionalRows and creates the
                        // adapter that showOrHideRows, heightOfListview and the click listener
                        // use. messageviewFromNotification must run before
                        // myDutyRosterFromNotification because it reloads notify from the intent.
                        populateListViewItems(rootView, clubDetail);
                        populateFields(clubDetail);
                        Common.populateLogo(clubDetail, ivKeelBoatFragmentLogo, getResources());
                        Common.populatebackground(clubDetail, ivKeelBoatBackground);
                        showOrHideRows();
                        heightOfListview();
                        addListViewOnClickListener(lvKeelBoatFragment);
                        messageviewFromNotification();
                        myDutyRosterFromNotification();
                        myDutyRosterCount();
                        // Runs last; it only starts requests whose callbacks change the tide and
                        // weather rows later.
                        loadTideAndWeather();
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject jsonObject) {
                    // A failure body without an "error" key throws inside this try and is only
                    // logged, so no toast appears.
                    try {
                        Toast.makeText(getContext(), jsonObject.get("error").toString(), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    }
                }
            });
        } else {
            // Offline, nothing is requested, so clubDetail stays as the intent extra and the menu
            // list is never built.
            nsKeelBoatFragment.setVisibility(View.GONE);
            rlKeelBoatFragmentNoclub.setVisibility(View.VISIBLE);
            tvKeelBoatFragmentMessageLine1.setText(getText(R.string.check_connection));
            tvKeelBoatFragmentMessageLine2.setText(getText(R.string.click_here_to_retry));
            llKeelBoatFragmentMessage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Detaching and reattaching destroys and recreates this fragment's view. That
                    // runs onCreateView again, which checks the connection anew.
                    getFragmentManager()
                            .beginTransaction()
                            .detach(KeelBoatFragment.this)
                            .attach(KeelBoatFragment.this)
                            .commit();
                }
            });
        }
        return rootView;
    }

    /**
     * Handles a message notification by opening MessagesFragment for the notification's club. It
     * rebinds the views first because onResume can call it again later.
     */
    private void messageviewFromNotification() {
        Intent intent = getActivity().getIntent();
        setupViews();
        notify = (Notify) intent.getSerializableExtra("notify");
        // Module type 1 opens the messages screen. The intent extra is removed only after a
        // successful navigation, so when offline the notification is read again from the intent on
        // the next resume, until HomeActivity drops it on pause.
        if (notify != null && notify.getModuleType() == Notify.MODULE.MESSAGE) {
            if (notify.getClub() != null) {
                // The notification's club id and type overwrite the loaded clubDetail, so the
                // messages screen and any later navigation use the notified club.
                clubDetail.setClubId(notify.getClub().getClubId());
                clubDetail.setType(notify.getClub().getType());
            }
            // Cleared before the connectivity check, so myDutyRosterFromNotification, which reads
            // this field next, skips a message notification.
            notify = null;
            isInternetPresent = Connectivity.isConnected(getActivity());
            if (isInternetPresent) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("club_detail", clubDetail);
                Fragment fragment = new MessagesFragment();
                fragment.setArguments(bundle);
                // Pushed onto the tab stored as selected_tab, default 0.
                int currentTab = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab, fragment, null, true);
                intent.removeExtra("notify");
            }
        }
    }

    /**
     * Acts only on a duty notification whose club type is 3, reusing the My duties row by
     * simulating a tap. It depends on notify as left by messageviewFromNotification, which reloads
     * it from the intent and clears it for message notifications.
     */
    private void myDutyRosterFromNotification() {
        Intent intent = getActivity().getIntent();
        if (notify != null && notify.getModuleType() == Notify.MODULE.DUTIES && notify.getClub().getType() == 3) {
            notify = null;
            // performClick runs the listener set by addListeners, which pushes
            // DutyRosterListFragment if connected; the intent extra is removed whether or not that
            // push happens.
            llKeelBoatFragmentMyduties.performClick();
            intent.removeExtra("notify");
        }
    }

    /**
     * Picks the class duty count for types 2 and 6 and the club duty count for every other type.
     * For example, a type 6 class with 3 class duties shows "3".
     */
    private void myDutyRosterCount() {
        pre = new Preferences(getContext());
        BadgeCount badgeCount = new BadgeCount(pre);
        int myDutyCount = clubDetail.getType() == 2 || clubDetail.getType() == 6 ? badgeCount.getClassDuties() : badgeCount.getClubDuties();
        if (myDutyCount != 0) {
            tvKeelBoatFragmentMydutiesBadgeCount.setText(Integer.toString(myDutyCount));
            tvKeelBoatFragmentMydutiesBadgeCount.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // when the count drops to zero.
            tvKeelBoatFragmentMydutiesBadgeCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the 13 menu rows from fixed strings, the optional row titles and the unread message
     * count, and gives the list a fresh adapter. Its hidden positions start as the new adapter
     * holds them, so showOrHideRows must run afterwards to hide rows again.
     */
    private void populateListViewItems(View view, ClubDetail pullData) {
        pre = new Preferences(getContext());
        BadgeCount badgeCount = new BadgeCount(pre);
        // Club messages are the default. Types 2 and 6 use class messages and type 7 uses regatta
        // messages; for example, a type 7 regatta shows getRegattaMessage().
        int messageCount = badgeCount.getClubMessage();
        if (pullData != null && (pullData.getType() == 2 || pullData.getType() == 6)) {
            messageCount = badgeCount.getClassMessage();
        } else if (pullData != null && pullData.getType() == 7) {
            messageCount = badgeCount.getRegattaMessage();
        }
        // Must run before the array below, so that optionalRow1 and optionalRow2 hold this club's
        // titles.
        optionalRows();
        // Index order is the contract with the click switch and with showOrHideRows. The indexes
        // are 0 enter race, 1 countdown, 2 crew list, 3 boat information, 4 and 5 optional rows, 6
        // entries, 7 results, 8 top ten, 9 member-only request, 10 messages, 11 program and 12
        // notice board.
        String[] listViewItems = {getString(R.string.enter_race), getString(R.string.pursuit_race_count_down), getString(R.string.crew_list), getString(R.string.keelboat_information),
                optionalRow1, optionalRow2, getString(R.string.entries), getString(R.string.results), getString(R.string.top_ten), getString(R.string.request_member_only),
                getString(R.string.messages), getString(R.string.program), getString(R.string.notice_board)};
        Integer imgid[] = {R.drawable.ic_signonoff_grey, R.drawable.ic_count_down, R.drawable.ic_crew_list, R.drawable.ic_boat_information, R.drawable.ic_clubdetail_website_grey,
                R.drawable.ic_clubdetail_website_grey, R.drawable.ic_programs_grey, R.drawable.ic_results_grey, R.drawable.ic_topten_full_grey, R.drawable.ic_members_grey,
                R.drawable.ic_messages_grey, R.drawable.ic_programs_grey, R.drawable.ic_documents_grey};
        // Only the messages row at index 10 carries a count.
        int badgeCounts[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, messageCount, 0, 0};
        List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
        // The bound 13 must match the length of all three arrays above.
        for (int i = 0; i < 13; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            // Concatenating with an empty string turns a null optional title into the text "null".
            // Rows 4 and 5 are hidden later only when both title and URL are null.
            hm.put("txt", "" + listViewItems[i]);
            hm.put("image", Integer.toString(imgid[i]));
            hm.put("badgeCount", Integer.toString(badgeCounts[i]));
            aList.add(hm);
        }
        adapter = new MainScreenAdapter(getActivity(), aList);
        // setupViews runs again here, so lvKeelBoatFragment refers to the list in the current
        // rootView.
        setupViews();
        lvKeelBoatFragment.setAdapter(adapter);
    }

    /**
     * Sets the visibility of the fixed rows, and the adapter's hidden positions, from clubDetail
     * and the stored token. Later blocks read visibility that earlier blocks set, so their order
     * matters: the sailing-conditions header is decided after its five child rows, and the divider
     * lines after the header.
     */
    private void showOrHideRows() {
        if (clubDetail.getAdvertiser() != null) {
            llKeelBoatFragmentAd.setVisibility(View.VISIBLE);
            // The advertiser map's "AdMainMenuRowText" entry becomes the row text.
            tvKeelBoatFragmentAdvertisement.setText(clubDetail.getAdvertiser().get("AdMainMenuRowText"));
        } else {
            llKeelBoatFragmentAd.setVisibility(View.GONE);
        }
        // Tab 1 never shows the free-trial row. Other tabs show it only when the club allows trial
        // requests.
        if (pre.getInt("selected_tab", 0) == 1) {
            llKeelBoatFragmentRequestFreeTrial.setVisibility(View.GONE);
        } else {
            if (clubDetail.getRequestTrial()) {
                llKeelBoatFragmentRequestFreeTrial.setVisibility(View.VISIBLE);
            } else {
                llKeelBoatFragmentRequestFreeTrial.setVisibility(View.GONE);
            }
        }
        // An empty string hides the row. For Facebook, Instagram, forecast and webcam nothing here
        // shows the row again, so it keeps the visibility the layout or an earlier pass gave it.
        if (clubDetail.getFacebookURL().equals("")) {
            llKeelBoatFragmentFacebook.setVisibility(View.GONE);
        }
        if (clubDetail.getInstagramURL().equals("")) {
            llKeelBoatFragmentInstagram.setVisibility(View.GONE);
        }
        if (clubDetail.getWeatherURL().equals("")) {
            llKeelBoatFragmentForecast.setVisibility(View.GONE);
        }
        if (clubDetail.getWebcamURL().equals("")) {
            llKeelBoatFragmentWebcam.setVisibility(View.GONE);
        }
        if (clubDetail.getWebsiteURL().equals("")) {
            llKeelBoatFragmentWebsite.setVisibility(View.GONE);
        } else {
            llKeelBoatFragmentWebsite.setVisibility(View.VISIBLE);
        }
        if (clubDetail.getWindUrl().equals("")) {
            llKeelBoatFragmentWindforecast.setVisibility(View.GONE);
        } else {
            llKeelBoatFragmentWindforecast.setVisibility(View.VISIBLE);
        }

        // Type 5 shows the select row, and its own top line is dropped while the list's bottom
        // line is visible.
        if (clubDetail.getType() == 5) {
            llKeelBoatFragmentSelectOtb.setVisibility(View.VISIBLE);
            if (llKeelBoatFragmentBottomlv.getVisibility() == View.VISIBLE) {
                llKeelboatFragmentSelectOtbTopline.setVisibility(View.GONE);
            }
        }

        // Coordinates of exactly 0.0 and 0.0 count as unset, so tide and live weather are hidden.
        // loadTideAndWeather applies the same test.
        if ((clubDetail.getLatitude() == 0.0 && clubDetail.getLongitude() == 0.0)) {
            llKeelBoatFragmentTide.setVisibility(View.GONE);
            llKeelBoatFragmentLiveweather2.setVisibility(View.GONE);
        }

        llKeelBoatFragmentClubdetail.setVisibility(View.VISIBLE);

        // The header shows when any of tide, live weather, forecast, webcam or wind forecast is
        // visible. For example, a webcam URL alone still shows it.
        if (llKeelBoatFragmentTide.getVisibility() == View.GONE && llKeelBoatFragmentLiveweather2.getVisibility() == View.GONE &&
                llKeelBoatFragmentForecast.getVisibility() == View.GONE && llKeelBoatFragmentWebcam.getVisibility() == View.GONE &&
                llKeelBoatFragmentWindforecast.getVisibility() == View.GONE) {
            llKeelBoatFragmentSailingconditions.setVisibility(View.GONE);
        } else {
            llKeelBoatFragmentSailingconditions.setVisibility(View.VISIBLE);
        }

        // With both the trial row and the header gone, the optional top line is shown, and nothing
        // in this method hides it again.
        if (llKeelBoatFragmentRequestFreeTrial.getVisibility() == View.GONE && llKeelBoatFragmentSailingconditions.getVisibility() == View.GONE) {
            llKeelBoatFragmentOptionalTopline.setVisibility(View.VISIBLE);
        }

        // The list gets its own top line only when every block above it is hidden and the list
        // itself is visible.
        if (llKeelBoatFragmentRequestFreeTrial.getVisibility() == View.GONE &&
                llKeelBoatFragmentSailingconditions.getVisibility() == View.GONE &&
                llResultLayout.getVisibility() == View.GONE && llKeelBoatFragmentMemberonlyLayout.getVisibility() == View.GONE &&
                llKeelBoatFragmentListLayout.getVisibility() == View.VISIBLE) {
            llKeelBoatFragmentListviewTopline.setVisibility(View.VISIBLE);
        }

        // The trial top line is hidden only when both the trial row and the header are visible;
        // any other combination shows it.
        if (llKeelBoatFragmentRequestFreeTrial.getVisibility() == View.VISIBLE && llKeelBoatFragmentSailingconditions.getVisibility() == View.VISIBLE) {
            llKeelBoatFragmentTrialTopline.setVisibility(View.GONE);
        } else {
            llKeelBoatFragmentTrialTopline.setVisibility(View.VISIBLE);
        }


        // A blank token keeps the member-only request row in the list and hides the results,
        // member-only and top-ten blocks. A non-blank token does the reverse and moves some list
        // rows out into those blocks.
        String token = Common.getToken(pre, clubDetail.getClubId());
        // Each call adds a position that the adapter leaves out. Positions index the 13-entry
        // array from populateListViewItems.
        if (optionalRow1 == null && optionalRowUrl1 == null) {
            adapter.updateHiddenPositions(4);
        }
        if (optionalRow2 == null && optionalRowUrl2 == null) {
            adapter.updateHiddenPositions(5);
        }
        if (!clubDetail.getEntriesExists()) {
            adapter.updateHiddenPositions(6);
        }
        if (!clubDetail.getResultExists()) {
            adapter.updateHiddenPositions(7);
            llKeelBoatFragmentResult.setVisibility(View.GONE);
        }
        if (!clubDetail.getDisplayTopTen()) {
            adapter.updateHiddenPositions(8);
        }
        // The member-only request row is hidden when the club has no member-only info or a token
        // is already stored.
        if (!clubDetail.getMemberOnlyInfo() || token.trim().length() != 0) {
            adapter.updateHiddenPositions(9);
        }
        if (!clubDetail.getMessagesExists()) {
            adapter.updateHiddenPositions(10);
        }
        if (!clubDetail.getEventExists()) {
            adapter.updateHiddenPositions(11);
        }
        if (!(clubDetail.getDocumentExists())) {
            adapter.updateHiddenPositions(12);
        }
        // The standalone optional rows follow the labels that optionalRows filled; an empty or
        // null title hides them.
        if (tvllKeelBoatFragmentOptionalRow1.getText().length() == 0) {
            llKeelBoatFragmentOptionalRow1.setVisibility(View.GONE);
        }
        if (tvllKeelBoatFragmentOptionalRow2.getText().length() == 0) {
            llKeelBoatFragmentOptionalRow2.setVisibility(View.GONE);
        }
        // With a token, visible standalone optional rows replace list rows 4 and 5, and results
        // move to llResultLayout. Top ten moves to its own row when the club enables it.
        if (token.trim().length() != 0) {
            if (llKeelBoatFragmentOptionalRow1.getVisibility() == View.VISIBLE) {
                adapter.updateHiddenPositions(4);
            }
            if (llKeelBoatFragmentOptionalRow2.getVisibility() == View.VISIBLE) {
                adapter.updateHiddenPositions(5);
            }
            adapter.updateHiddenPositions(7);
            llKeelBoatFragmentMemberonlyLayout.setVisibility(View.VISIBLE);
            llResultLayout.setVisibility(View.VISIBLE);
            if (clubDetail.getDisplayTopTen()) {
                llKeelBoatFragmentTopten.setVisibility(View.VISIBLE);
                adapter.updateHiddenPositions(8);
            } else {
                llKeelBoatFragmentTopten.setVisibility(View.GONE);
            }
        } else {
            llKeelBoatFragmentMemberonlyLayout.setVisibility(View.GONE);
            llResultLayout.setVisibility(View.GONE);
            llKeelBoatFragmentTopten.setVisibility(View.GONE);
        }

        // Redraws the list so that the hidden positions take effect.
        adapter.notifyDataSetChanged();
    }

    private void populateFields(ClubDetail data) {
        tvKeelBoatFragmentName.setText(data.getLongName());
    }

    /**
     * Handles menu taps. The tapped index counts only visible rows, so it is shifted back to the
     * full 13-entry index before the switch.
     */
    private void addListViewOnClickListener(ListView lv) {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("club_detail", clubDetail);
                // Map the visible row back to its index in the full menu list
                for (Integer hiddenPosition : adapter.getHiddenPositions()) {
                    // Example, with hidden positions 4, 5 and 6 visited in that order: tapping
                    // visible row 4 becomes 5, then 6, then 7, which is results. This relies on
                    // the hidden positions being visited in ascending order.
                    if (hiddenPosition <= position) {
                        position++;
                    }
                }
                // Cases that navigate by themselves leave fragment null, so the shared push at the
                // end is skipped for them.
                Fragment fragment = null;
                final int currentTab = pre.getInt("selected_tab", 0);
                final String keelBoatId = pre.getString("keelBoatId");
                final ServiceManager servicemanager = ServiceManager.getInstance(getContext());
                switch (position) {
                    case 0:
                        // Enter race first asks the server to authorise the phone token for the
                        // stored keelboat. Only a body of exactly "true" together with a non-blank
                        // token goes on to getRace(0); any other body shows the select-crew alert.
                        mProgressDialog.show();
                        final String token1 = Common.getPhoneToken(pre, pre.getString("keelBoatId"));
                        servicemanager.makeRequest(PropertyReader.getInstance(getContext()).getServerURL() +
                                "/api/c600/AuthoriseKeelboatToken/" + token1, new ServiceManager.RequestListener() {
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String results = new String(responseBody);
                                dismissProgress();
                                if (results.equals("true")) {
                                    if (token1.trim().length() != 0) {
                                        getRace(0);
                                    }
                                } else {
                                    alert(4);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                dismissProgress();
                                // On a request failure, a missing keelboat id gives the
                                // no-keelboat alert, and otherwise the select-crew alert is shown.
                                if (pre.getString("keelBoatId").isEmpty()) {
                                    alert(2);
                                } else {
                                    alert(4);
                                }
                            }
                        });
                        break;
                    case 1:
                        // Countdown skips the token check and looks up races directly.
                        getRace(1);
                        break;
                    case 2:
                        // Crew list needs a stored keelboat id. With one, a "true" authorisation
                        // opens the crew list, while any other answer or a failed request opens
                        // the keelboat login screen.
                        if (pre.getString("keelBoatId").isEmpty()) {
                            alert(2);
                        } else {
                            mProgressDialog.show();
                            final String token = Common.getPhoneToken(pre, pre.getString("keelBoatId"));
                            servicemanager.makeRequest(PropertyReader.getInstance(getContext()).getServerURL() +
                                    "/api/c600/AuthoriseKeelboatToken/" + token, new ServiceManager.RequestListener() {
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String results = new String(responseBody);
                                    dismissProgress();
                                    if (results.equals("true")) {
                                        // A "true" answer paired with a blank token opens nothing.
                                        if (token.trim().length() != 0) {
                                            Fragment fragment = new CrewListFragment();
                                            fragment.setArguments(bundle);
                                            BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab,
                                                    fragment, null, true);
                                        }
                                    } else {
                                        Fragment fragment = new KeelBoatLoginFragment();
                                        fragment.setArguments(bundle);
                                        BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab,
                                                fragment, null, true);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    dismissProgress();
                                    Fragment fragment = new KeelBoatLoginFragment();
                                    fragment.setArguments(bundle);
                                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab,
                                            fragment, null, true);
                                }
                            });
                        }
                        break;
                    case 3:
                        fragment = new KeelBoatBoatInformationFragment();
                        break;
                    case 4:
                        // Optional menu rows open their URL outside the app through ACTION_VIEW.
                        // The standalone optional rows use the in-app web view instead.
                        if (URLUtil.isValidUrl(optionalRowUrl1)) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(optionalRowUrl1));
                            startActivity(i);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 5:
                        if (URLUtil.isValidUrl(optionalRowUrl2)) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(optionalRowUrl2));
                            startActivity(i);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 6:
                        fragment = new EntriesFragment();
                        break;
                    case 7:
                        // Results are fetched asynchronously, and the web view opens only when the
                        // server answers.
                        showResults();
                        break;
                    case 8:
                        fragment = new TopTenFragment();
                        break;
                    case 9:
                        fragment = new MemberRegistrationFragment();
                        break;
                    case 10:
                        fragment = new MessagesFragment();
                        break;
                    case 11:
                        fragment = new ProgramFragment();
                        break;
                    case 12:
                        fragment = new DocumentListviewFragment();
                        break;
                }
                if (fragment != null) {
                    fragment.setArguments(bundle);
                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab, fragment, null, true);
                }
            }
        });
    }


    /**
     * Fetches the current club's races and routes by n: 0 opens race entry and 1 opens the
     * countdown. With one race it stores that race's id, name and series in preferences and opens
     * the target directly. With several it reuses a stored race for the countdown or asks the user
     * to pick one, and with none it shows the no-active-race alert.
     */
    public void getRace(final int n) {
        mProgressDialog.show();
        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(
                PropertyReader.getInstance(getContext()).getServerURL() + "/api/c600/GetRaces/" + clubDetail.getClubId(),
                new ServiceManager.JSONRequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        getRaces = new ArrayList<GetRaces>();

                        // A malformed entry is logged and skipped, so getRaces can be shorter than
                        // the response. For example, three objects with one bad entry give two
                        // races and lead to the selection screen.
                        for (int j = 0; j < response.length(); j++) {
                            try {
                                jsonobjectRace = response.getJSONObject(j);
                                GetRaces race = new GetRaces(jsonobjectRace);
                                getRaces.add(race);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                        int currentTab = pre.getInt("selected_tab", 0);
                        if (!getRaces.isEmpty()) {
                            if (getRaces.size() == 1) {
                                mProgressDialog.dismiss();
                                Fragment fragment = null;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("club_detail", clubDetail);
                                pre.putString("keelBoatRaceId", getRaces.get(0).getRaceId());
                                pre.putString("keelBoatRaceName", getRaces.get(0).getRaceName());
                                pre.putString("keelBoatSeriesName", getRaces.get(0).getSeriesName());
                                if (n == 0) {
                                    fragment = new EnterRaceFragment();
                                } else if (n == 1) {
                                    fragment = new CountDownFragment();
                                }
                                fragment.setArguments(bundle);
                                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab, fragment, null, true);
                            } else {
                                mProgressDialog.dismiss();
                                // With several races, the countdown reuses a previously stored
                                // race id, while race entry (n of 0) always goes to the selection
                                // screen.
                                if (!pre.getString("keelBoatRaceId").isEmpty() && n != 0) {
                                    if (n == 1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("club_detail", clubDetail);
                                        Fragment fragment = new CountDownFragment();
                                        fragment.setArguments(bundle);
                                        BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab, fragment, null, true);
                                    }
                                } else {
                                    Fragment fragment = new SelectKeelBoatRaceFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("club_detail", clubDetail);
                                    // forward carries n on to the selection screen, which receives
                                    // the same club_detail argument.
                                    bundle.putInt("back", 1);
                                    bundle.putInt("forward", n);
                                    fragment.setArguments(bundle);
                                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab, fragment, null, true);
                                }
                            }
                        } else {
                            mProgressDialog.dismiss();
                            alert(3);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray response) {
                        dismissProgress();
                        // isAdded guards getString, which needs the fragment to be attached.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Codes are 1 no active session, 2 no keelboat selected, 3 no active race and 4 select a crew
     * via the crew list. Any other code shows a dialog with only the OK button.
     */
    public void alert(int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (code == 1) {
            builder.setMessage(getString(R.string.no_active_session));
        } else if (code == 4) {
            builder.setMessage(getString(R.string.select_a_crew_via_crew_list));
        } else if (code == 3) {
            builder.setMessage(getString(R.string.no_active_race));
        } else if (code == 2) {
            builder.setMessage(getString(R.string.no_keelboat_selected));
        }

        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks /api/c715/{clubId} for the results URL and opens it in the in-app web view with a title
     * chosen by club type. An empty body opens nothing.
     */
    private void showResults() {
        try {
            ServiceManager.getInstance(getActivity()).makeRequest(PropertyReader.getInstance(getActivity())
                    .getServerURL() + "/api/c715/" + clubDetail.getClubId(), new ServiceManager.RequestListener() {
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String resultUrl = null;

                    try {
                        resultUrl = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (!resultUrl.equals("")) {
                        // Strips one double quote at the start and one at the end, as a JSON
                        // string body has. For example, abc wrapped in quotes becomes abc, and
                        // quotes inside the text are kept.
                        resultUrl = resultUrl.replaceAll("^\"|\"$", "");
                        String title = getString(R.string.results);
                        // Types 2 and 6 get the class title, 7 the regatta title and any other
                        // type the club title. This replaces the generic title set just before.
                        title = clubDetail.getType() == 2 || clubDetail.getType() == 6 ? getString(R.string.class_result) :
                                (clubDetail.getType() == 7 ? getString(R.string.regatta_result) : getString(R.string.club_result));

                        final int currentTab = pre.getInt("selected_tab", 0);
                        Common.showWebView(getActivity(), resultUrl, title, currentTab);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLinkedApp() {
        Map<String, String> queryParams = getQueryMap(linkedAppUrl);
        String appId = queryParams.get("id");

        if (appId != null) {
            boolean installed = isPackageInstalled(appId, getContext().getPackageManager());
            if (installed) {
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(appId);
                startActivity(launchIntent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkedAppUrl)));
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.please_conatct_the_club), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits a URL's query string into a key-to-value map. For example, a URL ending in
     * ?id=abc&x=1 maps id to abc and x to 1. Without a question mark, or with nothing after it,
     * the map is empty; a repeated key keeps its last value, and only the text up to a second
     * question mark is read.
     */
    public static Map<String, String> getQueryMap(String url) {
        Map<String, String> map = new HashMap<>();

        String[] splitByQuestionMark = url.split("\\?");
        if (splitByQuestionMark.length > 1) {
            String query = splitByQuestionMark[1];
            String[] splitByAmpersand = query.split("&");
            for (String param : splitByAmpersand) {
                // The value is the piece after the first "=" and before any second one, so k=a=b
                // maps k to a.
                String[] entry = param.split("=");
                String key = entry[0];
                String value = entry[1];
                map.put(key, value);
            }
        }

        return map;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sizes the list container by dividing its current measured height among 13 rows and
     * multiplying by the adapter's count. Example: a measured height of 1300 gives 100 per row,
     * and a count of 9 gives a height of 900.
     */
    private void heightOfListview() {
        ViewGroup.LayoutParams locallistparams = llKeelBoatFragmentListLayout.getLayoutParams();
        llKeelBoatFragmentToplv.setVisibility(View.VISIBLE);
        llKeelBoatFragmentBottomlv.setVisibility(View.VISIBLE);
        int localheight = llKeelBoatFragmentListLayout.getMeasuredHeight();
        // The integer division happens before the conversion to double, so 1310 / 13 gives 100,
        // not about 100.8.
        double ht = localheight / 13;
        int hiddenCount = adapter.getHiddenPositions().size();
        int listsize = adapter.getCount();

        // The list's own top line takes the place of the upper divider.
        if (llKeelBoatFragmentListviewTopline.getVisibility() == View.VISIBLE) {
            llKeelBoatFragmentToplv.setVisibility(View.GONE);
        }
        // With nothing hidden, the height stays as the layout measured it. One to thirteen hidden
        // positions resize the container, and any larger count hides the list and both dividers.
        if (hiddenCount == 0) {
            llKeelBoatFragmentListLayout.setVisibility(View.VISIBLE);
        } else if (hiddenCount == 1 || hiddenCount == 2 || hiddenCount == 3 || hiddenCount == 4 || hiddenCount == 5 ||
                hiddenCount == 6 || hiddenCount == 7 || hiddenCount == 8 || hiddenCount == 9 || hiddenCount == 10 ||
                hiddenCount == 11 || hiddenCount == 12 || hiddenCount == 13) {
            locallistparams.height = (listsize * (int) ht);
            llKeelBoatFragmentListLayout.setLayoutParams(locallistparams);
        } else {
            llKeelBoatFragmentListLayout.setVisibility(View.GONE);
            llKeelBoatFragmentToplv.setVisibility(View.GONE);
            llKeelBoatFragmentBottomlv.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the menu, the duty badge, the row visibility and the bottom-bar badges when a
     * BadgeCount broadcast arrives. It is ignored until the club detail has loaded. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver badgeCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BadgeCount badgeCount = null;
            // A missing or wrongly typed extra leaves badgeCount null, and the broadcast is then
            // ignored.
            try {
                badgeCount = (BadgeCount) intent.getSerializableExtra("BadgeCount");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (badgeCount != null && clubDetail != null) {
                populateListViewItems(rootView, clubDetail);
                myDutyRosterCount();
                showOrHideRows();
                setupViews();
                Common.bottomNavigationBadge(club_badge_count, class_badge_count, regatta_badge_count, pre);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().registerReceiver(badgeCountReceiver, new IntentFilter("refreshBadgeCount"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(badgeCountReceiver);
    }

    /**
     * Detaching this fragment moves the activity's whole task to the background.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().moveTaskToBack(true);
    }

    /**
     * Looks up every view field. The three badge counters come from the activity's layout and the
     * rest from rootView, so rootView must be inflated first; repeated calls simply reassign the
     * same fields.
     */
    public void setupViews() {
        club_badge_count = (TextView) getActivity().findViewById(R.id.text_view_club_badge_count);
        class_badge_count = (TextView) getActivity().findViewById(R.id.text_view_class_badge_count);
        regatta_badge_count = (TextView) getActivity().findViewById(R.id.text_view_regatta_badge_count);
        lvKeelBoatFragment = (ListView) rootView.findViewById(R.id.list_view_keelboat_fragment);
        tvKeelBoatFragmentName = (TextView) rootView.findViewById(R.id.text_view_keelboat_fragment_name);
        ivKeelBoatFragmentLogo = (ImageView) rootView.findViewById(R.id.image_view_keelboat_fragment_logo);
        rlKeelBoatFragmentToolbar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_keelboat_fragment_toolbar);
        llKeelBoatFragmentSailingconditions = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_sailingconditions);
        llKeelBoatFragmentForecast = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_forecast);
        llKeelBoatFragmentWebcam = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_webcam);
        llKeelBoatFragmentFacebook = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_facebook);
        llKeelBoatFragmentWebsite = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_website);
        llKeelBoatFragmentContact = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_contact);
        llKeelBoatFragmentResult = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_result);
        llKeelBoatFragmentMyduties = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_myduties);
        llKeelBoatFragmentClubduty = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_clubduty);
        llKeelBoatFragmentMembershiplist = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_membershiplist);
        tvKeelBoatFragmentTitle = (TextView) rootView.findViewById(R.id.text_view_keelboat_fragment_title);
        tvKeelBoatFragmentActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_keelboat_fragment_actionbar_title);
        nsKeelBoatFragment = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_keelboat_fragment);
        llResultLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_result_layout);
        llKeelBoatFragmentMemberonlyLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_memberonly_layout);
        llKeelBoatFragmentListLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_list_layout);
        llKeelBoatFragmentToplv = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_toplv);
        llKeelBoatFragmentBottomlv = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_bottomlv);
        ivKeelBoatBackground = (ImageView) rootView.findViewById(R.id.image_view_keelboat_background);
        tvKeelBoatFragmentMydutiesBadgeCount = (TextView) rootView.findViewById(R.id.text_view_keelboat_fragment_myduties_badge_count);
        ivKeelBoatFragmentHome = (ImageView) rootView.findViewById(R.id.image_view_keelboat_fragment_home);
        tvKeelBoatFragmentClubClassRegattaDetail = (TextView) rootView.findViewById(R.id.text_view_keelboat_fragment_clubclassregatta_detail);
        rlKeelBoatFragmentNoclub = (RelativeLayout) rootView.findViewById(R.id.relative_layout_keelboat_fragment_noclub);
        tvKeelBoatFragmentMessageLine1 = (TextView) rootView.findViewById(R.id.text_view_keelboat_fragment_message_line1);
        tvKeelBoatFragmentMessageLine2 = (TextView) rootView.findViewById(R.id.text_view_keelboat_fragment_message_line2);
        llKeelBoatFragmentMessage = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_message);
        llKeelBoatFragmentTopten = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_topten);
        llKeelBoatFragmentRequestFreeTrial = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_request_free_trial);
        llKeelBoatFragmentTrialTopline = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_trial_topline);
        llKeelBoatFragmentInstagram = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_instagram);
        tvllKeelBoatFragmentOptionalRow1 = (TextView) rootView.findViewById(R.id.text_view_linear_layout_keelboat_fragment_optional_row1);
        tvllKeelBoatFragmentOptionalRow2 = (TextView) rootView.findViewById(R.id.text_view_linear_layout_keelboat_fragment_optional_row2);
        llKeelBoatFragmentOptionalRow1 = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_optional_row1);
        llKeelBoatFragmentOptionalRow2 = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_optional_row2);
        llKeelBoatFragmentOptionalTopline = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_optional_topline);
        llKeelBoatFragmentListviewTopline = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_listview_topline);
        llKeelBoatFragmentClubdetail = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_clubdetail);
        llKeelBoatFragmentTide = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_tide);
        llKeelBoatFragmentLiveweather2 = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_liveweather2);
        llKeelBoatFragmentWindforecast = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_windforecast);
        llKeelBoatFragmentAd = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_ad);
        tvKeelBoatFragmentAdvertisement = (TextView) rootView.findViewById(R.id.text_view_keelboat_fragment_advertisement);
        llKeelBoatFragmentSelectOtb = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_select_otb);
        llKeelboatFragmentSelectOtbTopline = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_select_otb_topline);
        llKeelBoatFragmentRacingRules = (LinearLayout) rootView.findViewById(R.id.linear_layout_keelboat_fragment_racing_rules);
    }

    /**
     * Wires a row to push the given fragment onto the current tab with clubDetail as its argument.
     * addListeners creates the fragment object once and hands it to every tap, and the connection
     * is checked at tap time.
     */
    private void clickListener(LinearLayout linearlayout, final Fragment fragment, String title) {
        linearlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isInternetPresent = Connectivity.isConnected(getActivity());
                if (isInternetPresent) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("club_detail", clubDetail);
                    fragment.setArguments(bundle);
                    // The tab is read at tap time, unlike the value that addListeners captures
                    // once.
                    int currentTab = pre.getInt("selected_tab", 0);
                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab, fragment, title, true);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * An empty URL and a URL that is still invalid after Common.generateUrl both show errorMsg. A
     * valid URL opens in the in-app web view on the current tab.
     */
    private void clickListenerWithURL(String url, String titleText, String errorMsg) {
        if (!url.equals("")) {
            String webURL = Common.generateUrl(url);
            final int currentTab = pre.getInt("selected_tab", 0);
            if (URLUtil.isValidUrl(webURL)) {
                Common.showWebView(getActivity(), webURL, titleText, currentTab);
            } else {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run after setupViews, because it sets listeners on the view fields. It reads clubDetail
     * only when a row is tapped.
     */
    public void addListeners() {
        clickListener(llKeelBoatFragmentAd, new AdvertisementFragment(), null);
        clickListener(llKeelBoatFragmentTide, new TideFragment(), null);
        clickListener(llKeelBoatFragmentLiveweather2, new WeatherFragment(), null);
        clickListener(llKeelBoatFragmentSelectOtb, new InitialFragment(), null);
        clickListener(llKeelBoatFragmentRequestFreeTrial, new RequestFreeTrialFragment(), null);

        llKeelBoatFragmentWindforecast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String titleText = getString(R.string.wind_forecast);
                String windUrl = clubDetail.getWindUrl();
                String errorMsg = getString(R.string.wind_forecast_not_available);
                clickListenerWithURL(windUrl, titleText, errorMsg);
            }
        });
        llKeelBoatFragmentForecast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String titleText = getString(R.string.live_local_weather);
                String weatherUrl = clubDetail.getWeatherURL();
                String errorMsg = getString(R.string.weather_forecast_not_available);
                clickListenerWithURL(weatherUrl, titleText, errorMsg);
            }
        });
        llKeelBoatFragmentWebcam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String titleText = getString(R.string.webcam);
                String webcamUrl = clubDetail.getWebcamURL();
                String errorMsg = getString(R.string.webcam_not_available);
                clickListenerWithURL(webcamUrl, titleText, errorMsg);
            }
        });
        llKeelBoatFragmentFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!clubDetail.getFacebookURL().equals("")) {
                    String url = "https://www.facebook.com/" + clubDetail.getFacebookURL();
                    try {
                        ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                        boolean isAppEnabled = applicationInfo.enabled;
                        if (isAppEnabled) {
                            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                            Intent intent_facebook = new Intent(Intent.ACTION_VIEW, uri);
                            if (intent_facebook.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent_facebook);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        final int currentTab = pre.getInt("selected_tab", 0);
                        Common.showWebView(getActivity(), url, getString(R.string.facebook), currentTab);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.facebook_not_available), Toast.LENGTH_LONG).show();
                }
            }
        });

        llKeelBoatFragmentWebsite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = clubDetail.getWebsiteURL();

                String title = getString(R.string.website);
                String errorMessage = getString(R.string.website_not_available);

                clickListenerWithURL(url, title, errorMessage);
            }
        });

        llKeelBoatFragmentInstagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the Instagram app is installed and enabled, the profile opens in that package
                // through its _u link. If it is not installed, the profile page opens in the
                // in-app web view.
                if (!clubDetail.getInstagramURL().equals("")) {
                    String instaUrl = "https://www.instagram.com/" + clubDetail.getInstagramURL();
                    try {
                        ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo("com.instagram.android", 0);
                        boolean isAppEnabled = applicationInfo.enabled;
                        if (isAppEnabled) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://instagram.com/_u/" + clubDetail.getInstagramURL()));
                            intent.setPackage("com.instagram.android");
                            startActivity(intent);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        final int currentTab = pre.getInt("selected_tab", 0);
                        Common.showWebView(getActivity(), instaUrl, getString(R.string.instagram), currentTab);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.instagram_not_available), Toast.LENGTH_LONG).show();
                }
            }
        });
        clickListener(llKeelBoatFragmentContact, new LocationdetailFragment(), null);
        llKeelBoatFragmentResult.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showResults();
            }
        });

        clickListener(llKeelBoatFragmentMyduties, new DutyRosterListFragment(), null);
        clickListener(llKeelBoatFragmentClubduty, new ClubDutyRosterListFragment(), null);
        clickListener(llKeelBoatFragmentMembershiplist, new MembershipListFragment(), null);
        clickListener(llKeelBoatFragmentTopten, new TopTenFragment(), null);

        // Read once here, so the optional-row and racing-rules handlers keep this tab even if the
        // selected tab changes later.
        final int currentTab = pre.getInt("selected_tab", 0);

        llKeelBoatFragmentOptionalRow1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The standalone optional rows open in the in-app web view, titled with the row's
                // title.
                if (URLUtil.isValidUrl(optionalRowUrl1)) {
                    Common.showWebView(getActivity(), optionalRowUrl1, optionalRow1, currentTab);
                } else {
                    Toast.makeText(getContext(), getText(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                }
            }
        });

        llKeelBoatFragmentOptionalRow2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (URLUtil.isValidUrl(optionalRowUrl2)) {
                    Common.showWebView(getActivity(), optionalRowUrl2, optionalRow2, currentTab);
                } else {
                    Toast.makeText(getContext(), getText(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                }
            }
        });

        llKeelBoatFragmentRacingRules.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String rulesURL = "https://racing-documents-storage-host.example/payloadprod/RacingRules.pdf";
                if (URLUtil.isValidUrl(rulesURL)) {
                    // Last three characters of the URL are the file extension
                    String extension = rulesURL.substring(70);
                    // PDFs are wrapped in the Google Docs viewer URL with embedded=true before
                    // loading in the web view; other files load directly.
                    String googleDocsUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + rulesURL;
                    if (extension.equals("pdf")) {
                        Common.showWebView(getActivity(), googleDocsUrl, getActivity().getString(R.string.racing_rules), currentTab);
                    } else {
                        Common.showWebView(getActivity(), rulesURL, getActivity().getString(R.string.racing_rules), currentTab);
                    }
                } else {
                    Toast.makeText(getContext(), getActivity().getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The first resume after onCreateView only sets the flag, since onCreateView's response
     * handler checks notifications itself. Later resumes, such as on returning from another
     * screen, recheck for a message notification if a club is loaded and otherwise show the
     * please-select message.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resume) {
            if (clubDetail != null) {
                messageviewFromNotification();
            } else {
                rlKeelBoatFragmentNoclub.setVisibility(View.VISIBLE);
                nsKeelBoatFragment.setVisibility(View.GONE);
                tvKeelBoatFragmentMessageLine1.setText(R.string.please_select_ccr);
            }
        } else {
            resume = true;
        }
    }

    /**
     * Reads the first entry of the club's optional menu list, keys title1, url1, title2 and url2,
     * into the fields and the standalone row labels. A null list clears all of them, and later
     * entries are not read.
     */
    public void optionalRows() {
        ArrayList<HashMap<String, String>> menuList = clubDetail.getOptionalMenuList();

        if (menuList != null) {
            optionalRow1 = menuList.get(0).get("title1");
            optionalRowUrl1 = menuList.get(0).get("url1");
            optionalRow2 = menuList.get(0).get("title2");
            optionalRowUrl2 = menuList.get(0).get("url2");
            tvllKeelBoatFragmentOptionalRow1.setText(menuList.get(0).get("title1"));
            tvllKeelBoatFragmentOptionalRow2.setText(menuList.get(0).get("title2"));
        } else {
            optionalRow1 = null;
            optionalRowUrl1 = null;
            optionalRow2 = null;
            optionalRowUrl2 = null;
            tvllKeelBoatFragmentOptionalRow1.setText(null);
            tvllKeelBoatFragmentOptionalRow2.setText(null);
        }
    }

    /**
     * Skips the dismiss when the dialog was never created, which is the case on the offline path.
     */
    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Requests /api/c500/{clubId} and shows the tide row when the response holds at least one
     * forecast. A failed call or a non-success status changes nothing. The callback runs off the
     * UI thread, so view changes are posted to it.
     */
    public void loadTide() {
        OkHttpClient client = new OkHttpClient();
        String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c500/" + clubDetail.getClubId();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {

            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        final Tide tide = new Tide(jsonObject);
                        // The user may have left before the answer arrived; then there is no
                        // activity to show it in.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (tide.getForecasts().size() > 0) {
                                    llKeelBoatFragmentTide.setVisibility(View.VISIBLE);
                                } else {
                                    llKeelBoatFragmentTide.setVisibility(View.GONE);
                                }
                                mProgressDialog.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests the same /api/c500/{clubId} endpoint as loadTide, with its own client, and also
     * parses the answer into Tide. Live weather shows when any of the temperature, weather, wind
     * or UV lists is non-empty; for example, a single wind entry is enough.
     */
    public void loadWeather() {
        OkHttpClient client = new OkHttpClient();
        String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c500/" + clubDetail.getClubId();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {

            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        final Tide tide = new Tide(jsonObject);
                        // As in loadTide, no activity means the answer is dropped.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (tide.getTemperature().size() > 0 || tide.getWeather().size() > 0 || tide.getWind().size() > 0 || tide.getUv().size() > 0) {
                                    llKeelBoatFragmentLiveweather2.setVisibility(View.VISIBLE);
                                } else {
                                    llKeelBoatFragmentLiveweather2.setVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Zero coordinates skip both requests and hide both rows, matching the test in showOrHideRows.
     * Otherwise both requests are enqueued at once, and their callbacks can finish in either
     * order.
     */
    public void loadTideAndWeather() {
        if (clubDetail.getLatitude() == 0.0 && clubDetail.getLongitude() == 0.0) {
            llKeelBoatFragmentTide.setVisibility(View.GONE);
            llKeelBoatFragmentLiveweather2.setVisibility(View.GONE);
        } else {
            loadTide();
            loadWeather();
        }
    }
}
