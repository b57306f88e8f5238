/*
 * Shows a searchable list of clubs, classes or regattas fetched from the server, switched by a
 * three-position segmented button, and opens HomeActivity for the row the user taps. onCreate
 * wires the views and checks connectivity. It then picks the starting segment from stored ids or
 * the launching intent, and registers a position listener that loads the list for the chosen
 * segment. Each load replaces the shared entries and adapter fields, and both the query callbacks
 * and the row click handlers read whichever adapter is current. A tap fetches that item's detail,
 * records its id in Preferences, clears the stored session values and passes the detail to
 * HomeActivity.
 */
package com.zalmenix.Sailor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.SearchAdapter;
import com.zalmenix.Sailor.fragments.MapFragment;
import com.zalmenix.Sailor.fragments.SettingsFragment;
import com.zalmenix.Sailor.manager.AlertManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;
import com.zalmenix.Sailor.utils.Util;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own query listener, registered on svSearchView in onCreate, so typing and
 * submitting both filter whichever list adapter was loaded last.
 */
public class SearchView extends AppCompatActivity implements androidx.appcompat.widget.SearchView.OnQueryTextListener {

    ListView lvSearchView;
    TextView tvSearchViewCancel;
    SegmentedButtonGroup sbtnGroupSearchView;
    LinearLayout llSearchViewToolbar, llSearchViewMapLayout, llSearchViewSearchAndListLayout, llSearchViewSettings, llSearchViewHome, llSearchViewMenuLayout, llSearchViewSettingFrameLayout , llSearchSettingandmap, llSearchviewRefresh;
    androidx.appcompat.widget.SearchView svSearchView;
    RelativeLayout rlSearchViewCheckConnection, rlSearchViewMap, rlSearchViewList;
    FrameLayout flSearchViewForMap;
    /**
     * Set once in onCreate and refreshed on each tap of the map button, so the map is only opened
     * when a connection is present at that moment.
     */
    Boolean isInternetPresent = false;
    Connectivity connectivity;
    Preferences pre;
    ProgressDialog mProgressDialog;
    /**
     * Scratch holder reused by all three list loaders while they walk the response array; only the
     * value from the current loop iteration matters.
     */
    JSONObject jsonobject;
    BottomNavigationView navigation;
    /**
     * Null until the first list response arrives, which is why the query callbacks check it before
     * filtering. Each segment change replaces it with a new adapter built for that segment.
     */
    SearchAdapter adapter;
    /**
     * Rebuilt from scratch on every successful list response, so items from the previously shown
     * segment never remain.
     */
    ArrayList<ClubDetail> entries;
    /**
     * Index of the last regatta checked whose start date is not yet reached. After a full pass
     * with no started regatta, it is the last index in the list.
     */
    int last_list_focus;
    /**
     * Index of the first regatta, in adapter order, whose start date has been reached. It is only
     * meaningful when list_focus_flag is 1.
     */
    int list_focus;
    /**
     * Becomes 1 once a started regatta is found and chooses between list_focus and last_list_focus
     * for the initial scroll position.
     */
    int list_focus_flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before setupViews, because every findViewById call there
        // resolves against this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchview);
        setupViews();

        // Clearing focus at start keeps the search field from taking focus, and so raising the
        // keyboard, as soon as the screen opens.
        svSearchView.setGravity(Gravity.BOTTOM);
        svSearchView.clearFocus();

        //get the reference of Bottom navigation view
        navigation = getLayoutInflater().inflate(R.layout.app_bar_home,null).findViewById(R.id.bottom_navigation_home_activity);

        // The search plate is the framework view that draws the query field's underline; its id is
        // looked up by name at runtime because it is not part of this app's resources.
        int search_plate_id = svSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        // The lookup can return 0 or the view can be absent, so the null check below skips the
        // recolouring instead of failing.
        View searchPlateView = svSearchView.findViewById(search_plate_id);
        if (searchPlateView != null) {
            searchPlateView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The dialog cannot be cancelled by the user. It is dismissed through dismissProgress once
        // a list has been parsed and shown, or its request has failed.
        mProgressDialog = new ProgressDialog(this);
        // The indeterminate flag gives a spinner with no percentage, since the list requests
        // report no progress.
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Re-apply the current button position after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs after onCreate has returned, so by then the position listener
                // registered further down is in place. The starting position chosen by
                // selectgroupbtnfrombottom or searchfromwelcome is applied again here.
                sbtnGroupSearchView.setPosition(sbtnGroupSearchView.getPosition(), false);
            }
        }, 100);

        // Settings replaces both the map and the list areas with a fragment frame. onBackPressed
        // later restores those areas while that frame is visible.
        llSearchViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu bar is hidden as well, so the settings fragment gets the whole body
                // until back is pressed.
                llSearchViewMapLayout.setVisibility(View.GONE);
                llSearchViewSearchAndListLayout.setVisibility(View.GONE);
                llSearchViewSettingFrameLayout.setVisibility(View.VISIBLE);
                llSearchViewMenuLayout.setVisibility(View.GONE);
                // The fragment is added through the back stack helper, so the super.onBackPressed
                // call in onBackPressed can pop it.
                Util.loadFragmentInBackstack(SearchView.this, R.id.settingframe, new SettingsFragment(), null);

            }
        });
        // Close the search screen
        llSearchViewHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared before finishing so the keyboard tied to the query field is not
                // left open.
                svSearchView.clearFocus();
                finish();
            }
        });


        // Set on search listener
        svSearchView.setOnQueryTextListener(this);

        // The base context backs the Preferences store used for the tab, id and session keys read
        // and written across this screen.
        pre = new Preferences(getBaseContext());

        // Retrieve Internet Connection Status from Connection Class
        connectivity = new Connectivity();
        // Call function of Internet Connection Status
        isInternetPresent = connectivity.isConnected(SearchView.this);
        // With no connection, the list, toolbar and segment controls are hidden and only the
        // check-connection panel with its refresh action is shown. No position listener is
        // registered in this branch.
        if (!isInternetPresent){
            rlSearchViewCheckConnection.setVisibility(View.VISIBLE);
            lvSearchView.setVisibility(View.GONE);
            llSearchViewToolbar.setVisibility(View.GONE);
            llSearchSettingandmap.setVisibility(View.INVISIBLE);
            llSearchviewRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refresh finishes and relaunches this activity with the same intent, so any
                    // welcomeclub extra is seen again and the connectivity check runs anew.
                    finish();
                    startActivity(getIntent());
                }
            });
        }else {


            // A positive stored club, class or regatta id means an item was picked before, so the
            // segment comes from the stored search_tab. Otherwise it comes from the extra sent by
            // the welcome screen.
            if (pre.getInt("club_id", 0)>0 || pre.getInt("class_id", 0)>0 || pre.getInt("regatta_id", 0)>0){
                selectgroupbtnfrombottom();
                }else {
                searchfromwelcome();
            }

            // Each position change clears focus, rebinds the cancel action to that position, sets
            // the layout for that segment and starts a fresh request for its list.
            sbtnGroupSearchView.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
                @Override
                public void onPositionChanged(final int position) {

                    svSearchView.clearFocus();
                    // The cancel listener is replaced on every position change, so it always
                    // captures the latest position. Cancel empties the query and reloads that
                    // segment's list from the server.
                    tvSearchViewCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            svSearchView.setQuery("", false);
                            svSearchView.clearFocus();
                            Util.hideKeyboardSearchView(SearchView.this, svSearchView);
                            if(position == 0) {
                                sbtnGroupSearchView.setPosition(0, false);
                                showlistofclub();
                            }
                            if(position == 1) {
                                sbtnGroupSearchView.setPosition(1, false);
                                showlistofclass();
                            }
                            if(position == 2) {
                                sbtnGroupSearchView.setPosition(2, false);
                                showlistofregatta();
                            }
                        }
                    });
                    // Only the club segment offers the map/list toggle. Position 0 shows the map
                    // button and hides the list button until the map has been opened.
                    if (position == 0) {
                        rlSearchViewMap.setVisibility(View.VISIBLE);
                        rlSearchViewList.setVisibility(View.GONE);
                        rlSearchViewMap.setEnabled(true);
                        llSearchViewMenuLayout.setVisibility(View.VISIBLE);
                        rlSearchViewMap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Connectivity is checked again on tap, because the map fragment
                                // needs the network even if it was present when the screen opened.
                                isInternetPresent = connectivity.isConnected(getApplicationContext());
                                if (isInternetPresent) {
                                    // The map fragment goes into its own frame and the two buttons
                                    // swap, so the list button is the way back to the search list.
                                    Util.loadFragmentInBackstack(SearchView.this, R.id.frame_layout_search_view_for_map, new MapFragment(), null);
                                    flSearchViewForMap.setVisibility(View.VISIBLE);
                                    rlSearchViewMap.setVisibility(View.GONE);
                                    rlSearchViewList.setVisibility(View.VISIBLE);
                                    llSearchViewMapLayout.setVisibility(View.VISIBLE);
                                    llSearchViewSearchAndListLayout.setVisibility(View.GONE);
                                    llSearchViewSettingFrameLayout.setVisibility(View.GONE);

                                }else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        rlSearchViewList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Returning to the list hides the map frame and shows the search
                                // layout again. The map fragment is left in place rather than
                                // removed.
                                flSearchViewForMap.setVisibility(View.GONE);
                                rlSearchViewList.setVisibility(View.GONE);
                                rlSearchViewMap.setVisibility(View.VISIBLE);
                                llSearchViewMapLayout.setVisibility(View.GONE);
                                llSearchViewSearchAndListLayout.setVisibility(View.VISIBLE);
                                llSearchViewSettingFrameLayout.setVisibility(View.GONE);
                            }
                        });
                        showlistofclub();
                    } else if (position == 1) {
                        // Class and regatta segments hide both map buttons and disable the map
                        // button, so a map opened from the club segment cannot be reached from
                        // these segments.
                        llSearchViewMapLayout.setVisibility(View.GONE);
                        llSearchViewSearchAndListLayout.setVisibility(View.VISIBLE);
                        rlSearchViewMap.setVisibility(View.GONE);
                        rlSearchViewList.setVisibility(View.GONE);
                        rlSearchViewMap.setEnabled(false);
                        llSearchViewSettingFrameLayout.setVisibility(View.GONE);
                        llSearchViewMenuLayout.setVisibility(View.VISIBLE);
                        showlistofclass();
                    } else if (position == 2) {

                        llSearchViewMapLayout.setVisibility(View.GONE);
                        llSearchViewSearchAndListLayout.setVisibility(View.VISIBLE);
                        rlSearchViewMap.setVisibility(View.GONE);
                        rlSearchViewList.setVisibility(View.GONE);
                        rlSearchViewMap.setEnabled(false);
                        llSearchViewSettingFrameLayout.setVisibility(View.GONE);
                        llSearchViewMenuLayout.setVisibility(View.VISIBLE);
                        showlistofregatta();
                    }

                }

            });

        }

    }


    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submitting applies the same three-character threshold as typing, but an empty submission
        // falls into the else branch and hides the list, unlike onQueryTextChange.
        if (newText.length() >= 3) {
            if (lvSearchView.getVisibility() == View.INVISIBLE) {
                lvSearchView.setVisibility(View.VISIBLE);
            }
            // The adapter stays null until a list response has arrived, so a submit before then
            // only changes visibility.
            if (adapter != null)
            adapter.getFilter().filter(newText);
        } else {
            if (lvSearchView.getVisibility() == View.VISIBLE) {
                lvSearchView.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query, such as after cancel or the clear button, shows the whole list again. 1
        // or 2 characters hide it, and 3 or more filter.
        if (newText.length() >= 3) {
            if (lvSearchView.getVisibility() == View.INVISIBLE) {
                lvSearchView.setVisibility(View.VISIBLE);
            }

            // Filtering runs through the adapter's filter, so the rows shown and their positions
            // follow adapter.mainarray rather than entries.
            if (adapter != null && adapter.getFilter() != null)
            adapter.getFilter().filter(newText);
        } else if (newText.length() == 0) {
            if (lvSearchView.getVisibility() == View.INVISIBLE) {
                lvSearchView.setVisibility(View.VISIBLE);
            }
            // Filtering with the empty string asks the adapter to show every entry again.
            if (adapter != null)
            adapter.getFilter().filter(newText);
        } else {
            // For example "ab" hides the list and leaves the last filter result in place; typing
            // "abc" shows the list again and filters it.
            if (lvSearchView.getVisibility() == View.VISIBLE) {
                lvSearchView.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so a settings fragment on the back stack is popped
        // before the layouts are restored below.
        super.onBackPressed();
        // While settings is open, back restores the map, list and menu layouts together. The
        // position listener then settles which of map and list stays visible on the next segment
        // change.
        if (llSearchViewSettingFrameLayout.getVisibility() == View.VISIBLE ) {

            llSearchViewMapLayout.setVisibility(View.VISIBLE);
            llSearchViewSearchAndListLayout.setVisibility(View.VISIBLE);
            llSearchViewSettingFrameLayout.setVisibility(View.GONE);
            llSearchViewMenuLayout.setVisibility(View.VISIBLE);
        }else {
            // Otherwise this screen closes, clearing focus first so the keyboard does not linger.
            svSearchView.clearFocus();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Focus is dropped on pause so the keyboard is not shown again when the activity resumes.
        svSearchView.clearFocus();
    }

    public void showlistofclub() {
        try {

                // The club loader forces the list layout on and the map layout off, so tapping
                // cancel while the map is open brings the list back.
                llSearchViewMapLayout.setVisibility(View.GONE);
                llSearchViewSearchAndListLayout.setVisibility(View.VISIBLE);
            ServiceManager serviceManager = ServiceManager.getInstance(getApplicationContext());
            // The list endpoint differs per segment: this loader requests c365, the class loader
            // c366 and the regatta loader c367. Every detail request uses c365 with the item id
            // appended.
            String path = PropertyReader.getInstance(getApplicationContext()).getServerURL() + "/api/c365";

            // The dialog is shown before the request and dismissed from the success path after the
            // adapter is set, or from the failure callback.
            mProgressDialog.show();
            serviceManager.makeJSONArrayRequest(path, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // Every array element becomes a ClubDetail, and the adapter receives type 1
                    // for clubs; the class and regatta loaders pass 2 and 3.
                    entries = new ArrayList<>();

                    try {
                        for (int i = 0; i < response.length(); i++) {
                            jsonobject = response.getJSONObject(i);
                            entries.add(new ClubDetail(jsonobject));
                        }
                        adapter = new SearchAdapter(SearchView.this, entries, 1);
                        // Clubs and classes are sorted alphabetically before being shown, while
                        // regattas keep the order in which the server returned them.
                        adapter.sortAlphaAscending();
                        lvSearchView.setAdapter(adapter);
                        // The hint tells the user which segment the field searches, and changes
                        // with each successful load.
                        svSearchView.setQueryHint(getString(R.string.query_hint_club_name));

                        dismissProgress();
                        // The clicked row is read from adapter.mainarray by position, not
                        // from entries.
                        lvSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //reset Session values on selecting new club from search on Map
                                resetSession();
                                ServiceManager serviceManager = ServiceManager.getInstance(getApplicationContext());

                                // post metric for club selected from search
                                Common.postMetric(adapter.mainarray.get(position).getClubId(), true, getApplicationContext());
                                // The club's coordinates are stored so a map can later place its
                                // pin; the class and regatta handlers do not store them.
                                pre.putDouble("pin_lat",adapter.mainarray.get(position).getLatitude());
                                pre.putDouble("pin_lag",adapter.mainarray.get(position).getLongitude());
                                String path = PropertyReader.getInstance(getApplicationContext()).getServerURL() +
                                        "/api/c365/" + adapter.mainarray.get(position).getClubId();
                                final int subscriptionStatus = adapter.mainarray.get(position).getSubscriptionStatus();

                                // A status of 3 or more turns the blue pin on and the red pin off
                                // in MapFragment; any lower status does the reverse. The same rule
                                // is applied for classes.
                                if (subscriptionStatus >= 3) {
                                    if(MapFragment.redpin==1){
                                        MapFragment.redpin=0;
                                    }
                                    MapFragment.bluepin = 1;
                                } else {
                                    if(MapFragment.bluepin==1){
                                        MapFragment.bluepin=0;
                                    }
                                    MapFragment.redpin = 1;
                                }
                                serviceManager.makeJSONObjectRequest(path, new ServiceManager.JSONObjectRequestListener() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        // parse Json Response to ClubDetail object and pass to club home activity
                                        ClubDetail detail = new ClubDetail(response);
                                        AlertManager.getInstance(getApplicationContext()).topicSubscription(detail);
                                        // The id is taken from the detail response's ClubId field.
                                        // optInt gives 0 when the field is missing, and 0 is not
                                        // counted as a stored selection in onCreate.
                                        pre.putInt("club_id", response.optInt("ClubId"));
                                        // The status recorded is the one from the tapped list row,
                                        // not from the detail response, and it is also copied onto
                                        // the detail passed to HomeActivity.
                                        pre.putInt("subscriptionStatus", subscriptionStatus);
                                        pre.putInt("clubType", response.optInt("Type"));
                                        Intent intent = new Intent(SearchView.this, HomeActivity.class);
                                        detail.setSubscriptionStatus(subscriptionStatus);
                                        intent.putExtra("club_detail", detail);
                                        // The search extra marks the detail as having come from
                                        // this screen.
                                        intent.putExtra("search", 1);

                                        startActivity(intent);
                                        // navigation was inflated by itself from app_bar_home and
                                        // not attached to this screen, so this check changes only
                                        // that inflated instance.
                                        navigation.getMenu().getItem(0).setChecked(true);
                                        // Club selection stores selected_tab 0, regatta 1 and
                                        // class 2, while the navigation items checked are 0, 2 and
                                        // 1 respectively.
                                        pre.putInt("selected_tab", 0);
                                        // The transition override must follow startActivity, and
                                        // finishAfterTransition then closes this screen so back
                                        // from HomeActivity does not return here.
                                        overridePendingTransition(R.anim.animenterfromtop, R.anim.animexittobottom);
                                        finishAfterTransition();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                                    }
                                });
                            }
                        });

                        // If the list was hidden by a short query, it is shown again now that a
                        // new list is loaded.
                        if (lvSearchView.getVisibility() == View.INVISIBLE) {
                            lvSearchView.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    // On failure the dialog is closed and a retry message is shown, while the
                    // earlier adapter and list stay as they were.
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Failures thrown while building the request are only printed, so the list keeps
            // whatever it showed before.
            e.printStackTrace();

        }
    }

    public void showlistofclass() {
        try {

            ServiceManager serviceManager = ServiceManager.getInstance(getApplicationContext());
            // Unlike the club loader, this loader leaves the layout visibility to the position
            // listener that calls it.
            String path = PropertyReader.getInstance(getApplicationContext()).getServerURL() + "/api/c366";
            mProgressDialog.show();
            serviceManager.makeJSONArrayRequest(path, new ServiceManager.JSONRequestListener() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    entries = new ArrayList<>();

                    try {
                        for (int i = 0; i < response.length(); i++) {
                            jsonobject = response.getJSONObject(i);
                            entries.add(new ClubDetail(jsonobject));
                        }
                        // Type 2 tells the adapter these rows are classes; they go through the
                        // same ClubDetail parsing as clubs.
                        adapter = new SearchAdapter(SearchView.this, entries, 2);
                        adapter.sortAlphaAscending();
                        lvSearchView.setAdapter(adapter);
                        svSearchView.setQueryHint(getString(R.string.query_hint_class_name));
                        dismissProgress();
                        lvSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //reset Session values on selecting new class from search
                                resetSession();
                                ServiceManager serviceManager = ServiceManager.getInstance(getApplicationContext());

                                // post metric for class selected from search
                                Common.postMetric(adapter.mainarray.get(position).getClubId(), true, getApplicationContext());

                                // The detail for a class is fetched from the club endpoint with
                                // the class's id.
                                String path = PropertyReader.getInstance(getApplicationContext()).getServerURL() +
                                        "/api/c365/" + adapter.mainarray.get(position).getClubId();
                                final int subscriptionStatus= adapter.mainarray.get(position).getSubscriptionStatus();
                                //check for set red/blue map pin to on map
                                if (subscriptionStatus >= 3) {
                                    if(MapFragment.redpin==1){
                                        MapFragment.redpin=0;
                                    }
                                    MapFragment.bluepin = 1;
                                } else {
                                    if(MapFragment.bluepin==1){
                                        MapFragment.bluepin=0;
                                    }
                                    MapFragment.redpin = 1;
                                }
                                serviceManager.makeJSONObjectRequest(path, new ServiceManager.JSONObjectRequestListener() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        ClubDetail detail = new ClubDetail(response);
                                        AlertManager.getInstance(getApplicationContext()).topicSubscription(detail);
                                        // Class selections write class_id and
                                        // classSubscriptionStatus, separate from the club keys, so
                                        // a stored club and a stored class can coexist.
                                        pre.putInt("class_id", response.optInt("ClubId"));
                                        pre.putInt("classSubscriptionStatus",subscriptionStatus);
                                        Intent intent = new Intent(SearchView.this, HomeActivity.class);
                                        detail.setSubscriptionStatus(subscriptionStatus);
                                        intent.putExtra("club_detail", detail);
                                        intent.putExtra("search", 1);
                                        startActivity(intent);
                                        navigation.getMenu().getItem(1).setChecked(true);
                                        pre.putInt("selected_tab", 2);
                                        overridePendingTransition(R.anim.animenterfromtop, R.anim.animexittobottom);
                                        finishAfterTransition();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                                    }
                                });
                            }

                        });
                        if (lvSearchView.getVisibility() == View.INVISIBLE) {
                            lvSearchView.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void showlistofregatta() {
        try {
            ServiceManager serviceManager = ServiceManager.getInstance(getApplicationContext());
            String path = PropertyReader.getInstance(getApplicationContext()).getServerURL() + "/api/c367";
            mProgressDialog.show();
            serviceManager.makeJSONArrayRequest(path, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // store list of regatta
                    entries = new ArrayList<>();

                    try {
                        // create objects and store in entries
                        for (int i = 0; i < response.length(); i++) {
                            jsonobject = response.getJSONObject(i);
                            entries.add(new ClubDetail(jsonobject));
                        }
                        // Type 3 marks regatta rows, and this list is not sorted, so the scan
                        // below walks the server order.
                        adapter = new SearchAdapter(SearchView.this, entries, 3);
                        // find the first regatta whose start date has already been reached
                        for (int i = 0; i < adapter.mainarray.size(); i++) {
                            Date date = null;
                            String startDateString = adapter.mainarray.get(i).getStartDate();
                            // The format is day/month/year read in English locale. A parsed date
                            // is midnight of that day in the device's time zone, so a regatta
                            // counts as started from the start of its first day.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                try {
                                    // A string that does not match the format is caught and leaves
                                    // date null, so that regatta is treated as not started.
                                    date = sdf.parse(startDateString);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            // A regatta without a start date (the list shows it without dates)
                            // has not started.
                            if (date != null && System.currentTimeMillis() >= date.getTime()) {
                                list_focus = i;
                                list_focus_flag = 1;
                                break;
                            }
                            last_list_focus = i;
                        }

                        // The adapter is attached before setSelection, because the selection index
                        // refers to rows of this adapter.
                        lvSearchView.setAdapter(adapter);
                        // list_focus_flag is not reset to 0 here, so once set it stays set for
                        // later regatta loads on this screen.
                        if (list_focus_flag == 1) {
                            lvSearchView.setSelection(list_focus);
                        } else {
                            lvSearchView.setSelection(last_list_focus);
                        }

                        svSearchView.setQueryHint(getString(R.string.query_hint_regatta_name));
                        dismissProgress();
                        lvSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //reset Session values on selecting new regatta
                                resetSession();
                                ServiceManager serviceManager = ServiceManager.getInstance(getApplicationContext());

                                // post metric for regatta selected
                                Common.postMetric(adapter.mainarray.get(position).getClubId(), true, getApplicationContext());

                                String path = PropertyReader.getInstance(getApplicationContext()).getServerURL() +
                                        "/api/c365/" + adapter.mainarray.get(position).getClubId();
                                // No red or blue pin flags are set for regattas; only the status
                                // is carried to the detail below.
                                final int subscriptionStatus= adapter.mainarray.get(position).getSubscriptionStatus();

                                serviceManager.makeJSONObjectRequest(path, new ServiceManager.JSONObjectRequestListener() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                        ClubDetail detail = new ClubDetail(response);
                                        AlertManager.getInstance(getApplicationContext()).topicSubscription(detail);
                                        // A regatta selection writes only regatta_id, with no
                                        // status key, and the status still travels on the detail
                                        // in the intent.
                                        pre.putInt("regatta_id", response.optInt("ClubId"));
                                        Intent intent = new Intent(SearchView.this, HomeActivity.class);
                                        detail.setSubscriptionStatus(subscriptionStatus);
                                        intent.putExtra("club_detail", detail);
                                        intent.putExtra("search", 1);
                                        startActivity(intent);
                                        navigation.getMenu().getItem(2).setChecked(true);
                                        // Regatta selection checks navigation item 2 but stores
                                        // selected_tab 1.
                                        pre.putInt("selected_tab", 1);
                                        overridePendingTransition(R.anim.animenterfromtop, R.anim.animexittobottom);
                                        finishAfterTransition();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                                    }
                                });
                            }
                        });
                        if (lvSearchView.getVisibility() == View.INVISIBLE) {
                            lvSearchView.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //Select the tab from bottom navigation
    public void selectgroupbtnfrombottom(){
        if(pre.getInt("search_tab",0)==1){
            // search_tab 1 picks the regatta segment (position 2) and 2 picks the class segment
            // (position 1). Any other value, including a missing key, picks the club segment.
            sbtnGroupSearchView.setPosition(2, false);
        }else if(pre.getInt("search_tab",0)==2){
            sbtnGroupSearchView.setPosition(1, false);
        }else{
            sbtnGroupSearchView.setPosition(0, false);
        }
    }

    //Select the tab chosen on the welcome screen
    public void searchfromwelcome(){
        // With no extras, or a welcomeclub value other than 1, 2 or 3, the button keeps its
        // default position.
        Bundle extras = this.getIntent().getExtras();
        if(extras != null){
            // Welcome values count from 1 (1 club, 2 class, 3 regatta), while button positions
            // count from 0.
            int searchfromwelcome = extras.getInt("welcomeclub",0);
            if (searchfromwelcome==1){
                sbtnGroupSearchView.setPosition(0, false);
            }else if(searchfromwelcome == 2){
                sbtnGroupSearchView.setPosition(1, false);
            }else if(searchfromwelcome== 3){
                sbtnGroupSearchView.setPosition(2, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the dialog means a list response that arrives after destruction passes through
        // dismissProgress without touching the dead window.
        mProgressDialog = null;
    }

    // Dismiss the progress dialog if it exists
    private void dismissProgress() {
        // The null check covers responses arriving after onDestroy has cleared the field.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void setupViews() {

        // Every view used elsewhere is bound here once, so setupViews must run before any listener
        // or visibility call in onCreate.
        lvSearchView = findViewById(R.id.list_view_search_view);
        tvSearchViewCancel = findViewById(R.id.text_view_search_view_cancel);
        rlSearchViewCheckConnection = findViewById(R.id.relative_layout_searchview_check_connection);
        llSearchViewToolbar = findViewById(R.id.linear_layout_search_view_toolbar);
        llSearchViewSearchAndListLayout = findViewById(R.id.linear_layout_searchview_searchview_and_listview);
        llSearchViewMapLayout = findViewById(R.id.linear_layout_search_view_map_layout);
        sbtnGroupSearchView = findViewById(R.id.segment_button_group_search_view);
        llSearchViewSettings = findViewById(R.id.linear_layout_search_view_settings);
        llSearchViewHome = findViewById(R.id.linear_layout_search_view_home);
        rlSearchViewMap = findViewById(R.id.relative_layout_search_view_map);
        rlSearchViewList = findViewById(R.id.relative_layout_search_view_list);
        flSearchViewForMap = findViewById(R.id.frame_layout_search_view_for_map);
        llSearchViewMenuLayout = findViewById(R.id.linear_layout_search_view_menu_layout);
        llSearchViewSettingFrameLayout = findViewById(R.id.linear_layout_search_view_setting_frame_layout);
        llSearchSettingandmap = findViewById(R.id.linear_layout_search_settingandmap);
        llSearchviewRefresh = findViewById(R.id.linear_layout_searchview_refresh);
        // The query field is bound last, and the code right after setupViews in onCreate needs it.
        svSearchView = findViewById(R.id.search_view);
    }

    /**
     * Clears the stored session values.
     */
    public void resetSession() {
        // Null is written to each of the seven session keys, so the screen opened next starts
        // without the previous session's id, name, user or authentication flag.
        pre.putString("sessionId", null);
        pre.putString("previousSessionId", null);
        pre.putString("sessionName", null);
        pre.putString("isSailingSession", null);
        pre.putString("isAuthenticate", null);
        pre.putString("infoId", null);
        pre.putString("userName", null);
    }

}
