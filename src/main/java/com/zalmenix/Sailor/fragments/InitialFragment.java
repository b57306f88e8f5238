/*
 * Builds a home screen from one server record. onCreateView checks connectivity and shows a
 * progress dialog, then fetches the ClubDetail for the stored selected_id. On success it fills the
 * header, builds the menu list, reveals the fixed rows and acts on a pending notification. The
 * menu arrays and the click switch share one slot order, and a tapped visible row is mapped back
 * to its slot by stepping past each hidden index. Every destination goes through openFragment,
 * which attaches whatever clubDetail holds at tap time and pushes onto the selected tab's back
 * stack, while a receiver registered between onResume and onPause rebuilds badges.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen of a club (every club type but the keel-boat types 4 and 5), a class or a regatta.
 * It loads the ClubDetail of pref "selected_id" from /api/c365/{id} and lists the modules its
 * flags turn on in a fixed 13-slot menu whose slots are hidden by index; tide, weather, contact,
 * advertiser and free trial are fixed rows below the menu.
 */
public class InitialFragment extends Fragment {

    /**
     * Replaced on every populateListViewItems call. The click listener and heightOfListview read
     * whichever adapter is current, including its hidden positions.
     */
    MainScreenAdapter adapter;

    TextView tvInitialFragmentName, tvInitialFragmentTitle, tvInitialFragmentActionbarTitle, tvInitialFragmentMessageLine1,
            tvInitialFragmentMessageLine2, tvInitialFragmentAdvertisement;
    ImageView ivInitialFragmentLogo, ivInitialBackground, ivInitialFragmentHome;
    FirebaseAnalytics firebaseAnalytics;
    NestedScrollView nsInitialFragment;
    RelativeLayout rlInitialFragmentToolbar, rlInitialFragmentNoclub;
    LinearLayout llInitialFragmentMessage, llInitialFragmentTide, llInitialFragmentLiveweather, llInitialFragmentContact,
            llInitialFragmentAd, llInitialFragmentRequestFreeTrial;
    /**
     * Inflated in onCreateView before setupViews, which looks up every fragment view inside it, so
     * it must be set before that call.
     */
    View rootView;
    /**
     * Created only on the connected path of onCreateView. openSessions shows it again, and that
     * method is reachable only from the menu, which exists only after a load on that same path.
     */
    ProgressDialog mProgressDialog;
    ListView lvInitialFragment;
    /**
     * Checked once per view creation. Later taps check connectivity again inside openFragment.
     */
    Boolean isInternetPresent = false;
    /**
     * These three badge views belong to the hosting activity's bottom bar. They are refreshed at
     * view creation and again on each badge broadcast.
     */
    TextView club_badge_count;
    TextView class_badge_count;
    TextView regatta_badge_count;
    /**
     * Carries selected_id, selected_tab, the badge counts read by BadgeCount and the session keys
     * written by openSessions.
     */
    Preferences pre;
    /**
     * Null until the first successful /api/c365 response. The badge receiver tests it before
     * rebuilding the menu.
     */
    ClubDetail clubDetail;
    /**
     * The first entry of the club's optional menu (keys title1, url1, title2, url2); empty when the
     * club has none.
     */
    HashMap<String, String> optionalRows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created first because nearly every later step reads selected_id or selected_tab from it.
        pre = new Preferences(getActivity());
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        rootView = inflater.inflate(R.layout.fragmentinitial, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "InitialFragment", "InitialFragment");
        // Must follow the inflate, because setupViews searches rootView.
        setupViews();
        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {
            // The home button is wired only when online; on the offline path it does nothing.
            ivInitialFragmentHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SearchView.class));
                }
            });
            Common.generateTitleAndActionBarTitle(tvInitialFragmentTitle, tvInitialFragmentActionbarTitle, pre, getString(R.string.club), getString(R.string.classname), getString(R.string.regatta));
            // Starts hidden; the scroll listener below shows it once the content is scrolled down.
            tvInitialFragmentActionbarTitle.setVisibility(View.GONE);
            nsInitialFragment.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The compact title appears as soon as the content is scrolled down.
                    tvInitialFragmentActionbarTitle.setVisibility(scrollY >= 1 ? View.VISIBLE : View.GONE);
                }
            });
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            // Cancelling the dialog does not touch the request, so the callback still runs later
            // and calls dismissProgress.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            addListeners();
            Util.hide(getActivity(), rlInitialFragmentToolbar);

            // Bottom-bar badges are drawn from the stored counts before the club has loaded.
            Common.bottomNavigationBadge(club_badge_count, class_badge_count, regatta_badge_count, pre);
            // 0 when nothing has been stored, in which case the request still goes out for id 0.
            int selectedId = pre.getInt("selected_id", 0);
            // Tab 2 holds the class; clubs and regattas are not classes.
            Common.postMetric(selectedId, pre.getInt("selected_tab", 0) == 2, getContext());

            // For selected_id 42 this is the server URL followed by /api/c365/42.
            String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c365/" + selectedId;
            ServiceManager.getInstance(getContext()).makeJSONObjectRequest(url, new ServiceManager.JSONObjectRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    // Dismissed before the context check, so the dialog is closed even when the
                    // fragment is gone.
                    dismissProgress();
                    // The response can arrive after the fragment has been detached; with no
                    // context, every view update is skipped.
                    if (getContext() != null) {
                        // populateListViewItems and showOrHideRows both read this field, so it is
                        // assigned before them. openFromNotification runs last, after the screen
                        // has been filled.
                        clubDetail = new ClubDetail(jsonObject);
                        tvInitialFragmentName.setText(clubDetail.getLongName());
                        Common.populateLogo(clubDetail, ivInitialFragmentLogo, getResources());
                        Common.populatebackground(clubDetail, ivInitialBackground);
                        populateListViewItems();
                        showOrHideRows();
                        openFromNotification();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                    dismissProgress();
                    if (getContext() != null) {
                        // showNoClub sets no retry listener, so on this path the message is not
                        // clickable.
                        showNoClub();
                    }
                }
            });
        } else {
            // Offline path: the content is swapped for the message, and tapping it rebuilds the
            // fragment.
            nsInitialFragment.setVisibility(View.GONE);
            rlInitialFragmentNoclub.setVisibility(View.VISIBLE);
            tvInitialFragmentMessageLine1.setText(getText(R.string.check_connection));
            tvInitialFragmentMessageLine2.setText(getText(R.string.click_here_to_retry));
            llInitialFragmentMessage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Detaching and reattaching rebuilds the view, so onCreateView runs again and
                    // re-checks connectivity.
                    getFragmentManager().beginTransaction().detach(InitialFragment.this).attach(InitialFragment.this).commit();
                }
            });
        }
        return rootView;
    }

    /**
     * Shows the "please select" message in place of the content when the club cannot be loaded.
     */
    private void showNoClub() {
        rlInitialFragmentNoclub.setVisibility(View.VISIBLE);
        nsInitialFragment.setVisibility(View.GONE);
        tvInitialFragmentMessageLine1.setText(R.string.please_select_ccr);
        // Only the offline path fills the second line and makes the message clickable. Here the
        // line is emptied.
        tvInitialFragmentMessageLine2.setText(null);
    }

    /**
     * A push tapped by the user opens HomeActivity with a "notify" extra, and HomeActivity pushes
     * a fresh InitialFragment. Module type 1 then opens the messages and, for club type 3, module
     * type 2 opens My Duties. The extra is removed so the next tab selection does not act on it
     * again.
     */
    private void openFromNotification() {
        // Reached only after the caller's getContext check, so the activity is attached here.
        Intent intent = getActivity().getIntent();
        Notify notify = (Notify) intent.getSerializableExtra("notify");
        if (notify == null) {
            return;
        }
        if (notify.getModuleType() == Notify.MODULE.MESSAGE) {
            intent.removeExtra("notify");
            openFragment(new MessagesFragment(), new Bundle());
        } else if (notify.getModuleType() == Notify.MODULE.DUTIES && notify.getClub() != null && notify.getClub().getType() == 3) {
            intent.removeExtra("notify");
            openFragment(new DutyRosterListFragment(), new Bundle());
        }
    }

    /**
     * Builds the menu. The arrays and the switch in addListViewOnClickListener share one fixed
     * 13-slot order: 0 sign on/off, 1 messages, 2 program, 3 results, 4 notice board, 5 entries,
     * 6 top ten, 7 member-only request, 8 my duties, 9 club duty roster, 10 members, 11 and 12
     * optional rows. Each slot the club does not offer is hidden once.
     */
    private void populateListViewItems() {
        // Counts are read from preferences each time, so a rebuild after a badge broadcast shows
        // the new values.
        BadgeCount badgeCount = new BadgeCount(pre);
        // Types 2 and 6 use class counters, type 7 regatta counters, every other type club counters.
        boolean isClass = clubDetail.getType() == 2 || clubDetail.getType() == 6;
        // For example, type 6 takes the class count, type 7 the regatta count, and types 1 or 3
        // the club count.
        int messageCount = isClass ? badgeCount.getClassMessage() : (clubDetail.getType() == 7 ? badgeCount.getRegattaMessage() : badgeCount.getClubMessage());
        // There is no regatta duty counter, so type 7 falls back to club duties.
        int myDutyCount = isClass ? badgeCount.getClassDuties() : badgeCount.getClubDuties();
        // Only the first optional-menu entry is used. A null list gives an empty map, so both URLs
        // read null and slots 11 and 12 are hidden.
        optionalRows = clubDetail.getOptionalMenuList() != null ? clubDetail.getOptionalMenuList().get(0) : new HashMap<String, String>();
        // A stored member token (from member registration) opens the member-only rows.
        boolean isMember = Common.getToken(pre, clubDetail.getClubId()).trim().length() != 0;

        // Index order here must match imgid, badgeCounts, shown and the click switch. A new row
        // has to go in at the same index in all five places.
        String[] listViewItems = {getString(R.string.sign_on_off), getString(R.string.messages), getString(R.string.program), getString(R.string.results),
                getString(R.string.notice_board), getString(R.string.entries), getString(R.string.top_ten), getString(R.string.request_member_only),
                getString(R.string.duty_roster_list), getString(R.string.club_duty_roster), getString(R.string.members), optionalRows.get("title1"), optionalRows.get("title2")};
        int[] imgid = {R.drawable.ic_signonoff_grey, R.drawable.ic_messages_grey, R.drawable.ic_programs_grey, R.drawable.ic_results_grey,
                R.drawable.ic_documents_grey, R.drawable.ic_programs_grey, R.drawable.ic_topten_full_grey, R.drawable.ic_members_grey,
                R.drawable.ic_members_grey, R.drawable.ic_members_grey, R.drawable.ic_members_grey, R.drawable.ic_clubdetail_website_grey, R.drawable.ic_clubdetail_website_grey};
        // Only slot 1 (messages) and slot 8 (my duties) carry a badge.
        int[] badgeCounts = {0, messageCount, 0, 0, 0, 0, 0, 0, myDutyCount, 0, 0, 0, 0};
        // Slot 7 shows only to non-members and slots 8 to 10 only to members, so one of the two
        // groups is always hidden.
        boolean[] shown = {on(clubDetail.getSessionExist()), on(clubDetail.getMessagesExists()), on(clubDetail.getEventExists()), on(clubDetail.getResultExists()),
                on(clubDetail.getDocumentExists()), on(clubDetail.getEntriesExists()), on(clubDetail.getDisplayTopTen()), on(clubDetail.getMemberOnlyInfo()) && !isMember,
                isMember, isMember, isMember, optionalRows.get("url1") != null, optionalRows.get("url2") != null};

        List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < listViewItems.length; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            // The row map holds only strings, so the drawable id and the count are stored as text.
            // A null title becomes the text "null".
            hm.put("txt", "" + listViewItems[i]);
            hm.put("image", Integer.toString(imgid[i]));
            hm.put("badgeCount", Integer.toString(badgeCounts[i]));
            aList.add(hm);
        }
        adapter = new MainScreenAdapter(getActivity(), aList);
        // Indexes are added in ascending order, one per hidden slot. For example, a member whose
        // club offers only messages and results, with no optional rows, gets the hidden list 0, 2,
        // 4, 5, 6, 7, 11, 12.
        for (int i = 0; i < shown.length; i++) {
            if (!shown[i]) {
                adapter.updateHiddenPositions(i);
            }
        }
        lvInitialFragment.setAdapter(adapter);
        // Runs after setAdapter so that it measures the rows of the new adapter.
        heightOfListview();
        // The listener is set again on every rebuild, and it reads the adapter field at click
        // time.
        addListViewOnClickListener();
    }

    /**
     * A flag missing from the ClubDetail (null) counts as off.
     */
    private static boolean on(Boolean flag) {
        return flag != null && flag;
    }

    /**
     * Shows the fixed rows the club offers. Tide and live weather need a location and, like
     * KeelBoatFragment, data from /api/c500/{clubId}.
     */
    private void showOrHideRows() {
        // Switches from the no-club message to the content. Contact always shows once the club has
        // loaded.
        rlInitialFragmentNoclub.setVisibility(View.GONE);
        nsInitialFragment.setVisibility(View.VISIBLE);
        llInitialFragmentContact.setVisibility(View.VISIBLE);
        // Only the AdMainMenuRowText value of the advertiser is shown on the row.
        if (clubDetail.getAdvertiser() != null) {
            llInitialFragmentAd.setVisibility(View.VISIBLE);
            tvInitialFragmentAdvertisement.setText(clubDetail.getAdvertiser().get("AdMainMenuRowText"));
        }
        // On tab 1 (regattas) the free-trial row is always hidden.
        if (pre.getInt("selected_tab", 0) != 1 && on(clubDetail.getRequestTrial())) {
            llInitialFragmentRequestFreeTrial.setVisibility(View.VISIBLE);
        }
        // Latitude and longitude both exactly 0.0 mean "no location".
        if (clubDetail.getLatitude() == 0.0 && clubDetail.getLongitude() == 0.0) {
            return;
        }
        // The tide and weather rows depend on this request alone. On failure, or on a parse error,
        // they keep whatever visibility the layout gave them.
        ServiceManager.getInstance(getContext()).makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL()
                + "/api/c500/" + clubDetail.getClubId(), new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    // A JSONException from parsing skips both visibility updates.
                    Tide tide = new Tide(jsonObject);
                    if (getContext() != null) {
                        // The tide row needs a forecast; live weather any of temperature,
                        // weather, wind or UV.
                        llInitialFragmentTide.setVisibility(tide.getForecasts().size() > 0 ? View.VISIBLE : View.GONE);
                        // For example, wind data alone is enough to show the live weather row.
                        llInitialFragmentLiveweather.setVisibility(tide.getTemperature().size() > 0 || tide.getWeather().size() > 0
                                || tide.getWind().size() > 0 || tide.getUv().size() > 0 ? View.VISIBLE : View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
            }
        });
    }

    /**
     * Sizes the list to the total height of its visible rows, so it does not scroll inside the
     * NestedScrollView. Measuring every row also sorts the adapter's hidden positions, which the
     * click mapping relies on.
     */
    private void heightOfListview() {
        int totalHeight = 0;
        // UNSPECIFIED lets every row take its natural height.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, lvInitialFragment);
            row.measure(unspecified, unspecified);
            totalHeight += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lvInitialFragment.getLayoutParams();
        // n rows have n - 1 dividers, and Math.max stops an empty list from getting a negative
        // divider total. For example, 5 rows of 100 px with 2 px dividers give 500 + 8 = 508.
        params.height = totalHeight + lvInitialFragment.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        lvInitialFragment.setLayoutParams(params);
    }

    private void addListViewOnClickListener() {
        lvInitialFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Map the visible row back to its slot in the full menu list
                Collections.sort(adapter.getHiddenPositions());
                // Each hidden slot at or below the running position pushes it up by one, in
                // ascending order. With slots 0 and 2 hidden, a tap on row 1 becomes 2 after slot
                // 0, then 3 after slot 2, so results open.
                for (Integer hiddenPosition : adapter.getHiddenPositions()) {
                    if (hiddenPosition <= position) {
                        position++;
                    }
                }
                switch (position) {
                    case 0:
                        openSessions();
                        break;
                    case 1:
                        openFragment(new MessagesFragment(), new Bundle());
                        break;
                    case 2:
                        openFragment(new ProgramFragment(), new Bundle());
                        break;
                    case 3:
                        // Results open as a web page, not as a pushed fragment.
                        showResults();
                        break;
                    case 4:
                        openFragment(new DocumentListviewFragment(), new Bundle());
                        break;
                    case 5:
                        openFragment(new EntriesFragment(), new Bundle());
                        break;
                    case 6:
                        openFragment(new TopTenFragment(), new Bundle());
                        break;
                    case 7:
                        openFragment(new MemberRegistrationFragment(), new Bundle());
                        break;
                    case 8:
                        openFragment(new DutyRosterListFragment(), new Bundle());
                        break;
                    case 9:
                        openFragment(new ClubDutyRosterListFragment(), new Bundle());
                        break;
                    case 10:
                        openFragment(new MembershipListFragment(), new Bundle());
                        break;
                    case 11:
                        // A null or invalid URL only shows a toast.
                        openUrl(optionalRows.get("url1"), optionalRows.get("title1"));
                        break;
                    case 12:
                        openUrl(optionalRows.get("url2"), optionalRows.get("title2"));
                        break;
                }
            }
        });
    }

    /**
     * Sign on/off, the only way into it. The club's current sessions come from
     * /api/c400/GetSessions/{clubId}. With several, SelectSessionFragment ("back" 1) stores the
     * chosen one and goes on to sign on. With one, it is stored in the same preferences first, and
     * SignOnOffControllerFragment gets it as "get_session"; with none, the controller shows its
     * no-session layout.
     */
    private void openSessions() {
        // Reuses the dialog from onCreateView. Both callbacks dismiss it.
        mProgressDialog.show();
        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL()
                + "/api/c400/GetSessions/" + clubDetail.getClubId(), new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                dismissProgress();
                ArrayList<GetSession> getSession = new ArrayList<>();
                try {
                    // A JSON error ends the loop, and the sessions parsed so far are kept.
                    for (int i = 0; i < response.length(); i++) {
                        getSession.add(new GetSession(response.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                // With several sessions, nothing is stored here, because SelectSessionFragment
                // stores the chosen one.
                if (getSession.size() > 1) {
                    bundle.putInt("back", 1);
                    openFragment(new SelectSessionFragment(), bundle);
                } else {
                    // With an empty list nothing is written, so earlier session keys remain in
                    // preferences.
                    if (getSession.size() == 1) {
                        pre.putString("sessionId", getSession.get(0).getSessionId());
                        pre.putString("previousSessionId", getSession.get(0).getSessionId());
                        pre.putString("sessionName", getSession.get(0).getSessionName());
                        pre.putString("isSailingSession", getSession.get(0).getIsSailingSession());
                        pre.putString("isAuthenticate", getSession.get(0).getIsAuthenticate());
                        // infoId is cleared with every single-session pick.
                        pre.putString("infoId", null);
                    }
                    // The list passed on always has size 0 or 1 here.
                    bundle.putSerializable("get_session", getSession);
                    openFragment(new SignOnOffControllerFragment(), bundle);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                dismissProgress();
                Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * /api/c715/{clubId} answers the results page URL in quotes; it opens in the in-app web view.
     * An empty body opens nothing.
     */
    private void showResults() {
        // No progress dialog is shown for this request.
        ServiceManager.getInstance(getActivity()).makeRequest(PropertyReader.getInstance(getActivity())
                .getServerURL() + "/api/c715/" + clubDetail.getClubId(), new ServiceManager.RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Starts empty, so a decoding failure ends in opening nothing.
                String resultUrl = "";
                try {
                    // The regex strips one leading and one trailing double quote only, so a JSON
                    // string body becomes its bare content and any inner quotes stay.
                    resultUrl = new String(responseBody, "UTF-8").replaceAll("^\"|\"$", "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!resultUrl.equals("")) {
                    // Uses the same type grouping as the badge counters: 2 and 6 are classes, 7 is
                    // a regatta, and anything else is a club.
                    String title = clubDetail.getType() == 2 || clubDetail.getType() == 6 ? getString(R.string.class_result) :
                            (clubDetail.getType() == 7 ? getString(R.string.regatta_result) : getString(R.string.club_result));
                    Common.showWebView(getActivity(), resultUrl, title, pre.getInt("selected_tab", 0));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens an optional row's URL in the in-app web view.
     */
    private void openUrl(String url, String title) {
        // isValidUrl returns false for null, so a missing URL also ends in the toast.
        if (URLUtil.isValidUrl(url)) {
            Common.showWebView(getActivity(), url, title, pre.getInt("selected_tab", 0));
        } else {
            Toast.makeText(getContext(), getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pushes fragment on the selected tab's stack with the bundle plus "club_detail".
     * Connectivity is checked per tap.
     */
    private void openFragment(Fragment fragment, Bundle bundle) {
        if (Connectivity.isConnected(getActivity())) {
            // Writes into the caller's bundle, which is why every caller passes a new or freshly
            // built one.
            bundle.putSerializable("club_detail", clubDetail);
            fragment.setArguments(bundle);
            // The stored tab decides which back stack receives the fragment.
            BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), pre.getInt("selected_tab", 0), fragment, null, true);
        } else {
            Toast.makeText(getActivity(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
        }
    }

    public void addListeners() {
        // One listener serves all five rows and picks the destination by comparing the clicked
        // view with each row field.
        View.OnClickListener rowListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == llInitialFragmentTide) {
                    openFragment(new TideFragment(), new Bundle());
                } else if (v == llInitialFragmentLiveweather) {
                    openFragment(new WeatherFragment(), new Bundle());
                } else if (v == llInitialFragmentContact) {
                    openFragment(new LocationdetailFragment(), new Bundle());
                } else if (v == llInitialFragmentAd) {
                    openFragment(new AdvertisementFragment(), new Bundle());
                } else if (v == llInitialFragmentRequestFreeTrial) {
                    openFragment(new RequestFreeTrialFragment(), new Bundle());
                }
            }
        };
        llInitialFragmentTide.setOnClickListener(rowListener);
        llInitialFragmentLiveweather.setOnClickListener(rowListener);
        llInitialFragmentContact.setOnClickListener(rowListener);
        llInitialFragmentAd.setOnClickListener(rowListener);
        llInitialFragmentRequestFreeTrial.setOnClickListener(rowListener);
    }

    /**
     * Rebuilds the menu badges and the bottom-bar badges when MyFirebaseMessagingService
     * broadcasts "refreshBadgeCount". Ignored until the club detail has loaded.
     */
    BroadcastReceiver badgeCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (clubDetail != null && getContext() != null) {
                populateListViewItems();
                Common.bottomNavigationBadge(club_badge_count, class_badge_count, regatta_badge_count, pre);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so counts that change while paused appear at the next
        // broadcast or the next view creation.
        getActivity().registerReceiver(badgeCountReceiver, new IntentFilter("refreshBadgeCount"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(badgeCountReceiver);
    }

    /**
     * Safe to call repeatedly. The three badge views are looked up in the activity, because they
     * belong to its bottom navigation.
     */
    public void setupViews() {
        club_badge_count = (TextView) getActivity().findViewById(R.id.text_view_club_badge_count);
        class_badge_count = (TextView) getActivity().findViewById(R.id.text_view_class_badge_count);
        regatta_badge_count = (TextView) getActivity().findViewById(R.id.text_view_regatta_badge_count);
        // The rest are looked up in rootView, so this must run after the inflate in onCreateView.
        lvInitialFragment = (ListView) rootView.findViewById(R.id.list_view_initial_fragment);
        tvInitialFragmentName = (TextView) rootView.findViewById(R.id.text_view_initial_fragment_name);
        ivInitialFragmentLogo = (ImageView) rootView.findViewById(R.id.image_view_initial_fragment_logo);
        ivInitialBackground = (ImageView) rootView.findViewById(R.id.image_view_initial_background);
        ivInitialFragmentHome = (ImageView) rootView.findViewById(R.id.image_view_initial_fragment_home);
        rlInitialFragmentToolbar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_initial_fragment_toolbar);
        tvInitialFragmentTitle = (TextView) rootView.findViewById(R.id.text_view_initial_fragment_title);
        tvInitialFragmentActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_initial_fragment_actionbar_title);
        nsInitialFragment = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_initial_fragment);
        rlInitialFragmentNoclub = (RelativeLayout) rootView.findViewById(R.id.relative_layout_initial_fragment_noclub);
        tvInitialFragmentMessageLine1 = (TextView) rootView.findViewById(R.id.text_view_initial_fragment_message_line1);
        tvInitialFragmentMessageLine2 = (TextView) rootView.findViewById(R.id.text_view_initial_fragment_message_line2);
        llInitialFragmentMessage = (LinearLayout) rootView.findViewById(R.id.linear_layout_initial_fragment_message);
        llInitialFragmentTide = (LinearLayout) rootView.findViewById(R.id.linear_layout_initial_fragment_tide);
        llInitialFragmentLiveweather = (LinearLayout) rootView.findViewById(R.id.linear_layout_initial_fragment_liveweather);
        llInitialFragmentContact = (LinearLayout) rootView.findViewById(R.id.linear_layout_initial_fragment_contact);
        llInitialFragmentAd = (LinearLayout) rootView.findViewById(R.id.linear_layout_initial_fragment_ad);
        tvInitialFragmentAdvertisement = (TextView) rootView.findViewById(R.id.text_view_initial_fragment_advertisement);
        llInitialFragmentRequestFreeTrial = (LinearLayout) rootView.findViewById(R.id.linear_layout_initial_fragment_request_free_trial);
    }

    /**
     * Null-safe, since dismissal can be requested from callbacks that arrive before or after the
     * dialog is created.
     */
    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
