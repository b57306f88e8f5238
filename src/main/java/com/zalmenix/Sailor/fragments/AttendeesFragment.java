/*
 * Shows the attendee list for one event, whose id comes from the fragment arguments under
 * "eventId". onCreateView binds the views and checks connectivity first. When connected, it sets
 * up pull-to-refresh and a blocking progress dialog, fires apiAttendees and installs the scroll
 * listener. The success callback refills the shared static purchaseNameList from the JSON array
 * and binds it through a name-sorted PurchaseNameAdapter. When offline, a no-internet panel is
 * shown, and tapping its message rebuilds the fragment's view so the whole check runs again.
 */
package com.zalmenix.Sailor.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.PurchaseNameAdapter;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.PurchaseName;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh listener so that a pull on the swipe layout calls onRefresh, which
 * repeats the same request.
 */
public class AttendeesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    ListView lvAttendeesListviewFragment;
    PurchaseNameAdapter adapter;
    RelativeLayout rlAttendeesListviewFragmentBack, rlAttendeesListviewFragmentNoRecord, rlAttendeesActionbar, rlAttendeesFragmentNointernet;
    /**
     * Static, so one list is shared by every instance; it is replaced on each connected
     * onCreateView and cleared and refilled on each successful response, and the adapter is built
     * over this same list object.
     */
    public static ArrayList<PurchaseName> purchaseNameList;
    JSONObject jsonobject;
    ProgressDialog mProgressDialog;
    Preferences pre;
    ClubDetail clubDetail;
    TextView tvAttendeesActionbarTitle;
    Connectivity connectivity;
    Boolean isInternetPresent = false;
    private SwipeRefreshLayout swipeView;
    LinearLayout llAttendeesFragmentMessage;
    /**
     * Read once from the arguments and appended as the last path segment of the request URL.
     */
    int eventId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentattendees, container, false);
        pre = new Preferences(getContext());
        // Arguments must be set by whoever creates the fragment; a bundle without the key reads as
        // 0.
        eventId = getArguments().getInt("eventId");
        // setupViews must run before backPressed and the branch below, since both use the view
        // fields it fills.
        setupViews();
        backPressed();

        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {

            swipeView.setVisibility(View.VISIBLE);
            swipeView.setOnRefreshListener(this);
            swipeView.setColorSchemeColors(Color.BLACK);
            swipeView.setDistanceToTriggerSync(20);// in dips
            swipeView.setSize(SwipeRefreshLayout.DEFAULT);


            // Not cancelable, so it stays until one of the request callbacks dismisses it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);

            // The list must exist before apiAttendees, because the success callback adds to it.
            purchaseNameList = new ArrayList<PurchaseName>();
            mProgressDialog.show();
            apiAttendees();
            // Only the connected path installs the scroll listener; offline, the list is hidden
            // and has none.
            addListeners();
        } else {
            rlAttendeesFragmentNointernet.setVisibility(View.VISIBLE);
            swipeView.setVisibility(View.GONE);
            tvAttendeesActionbarTitle.setVisibility(View.GONE);
            llAttendeesFragmentMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaching and reattaching the same fragment destroys and recreates its view,
                    // so onCreateView runs again and repeats the connectivity check.
                    getFragmentManager().beginTransaction().detach(AttendeesFragment.this).attach(AttendeesFragment.this).commit();

                }
            });
        }

        return rootView;

    }

    @Override
    public void onRefresh() {
        // No progress dialog here: the swipe spinner shows progress, and both callbacks stop it
        // with setRefreshing(false).
        apiAttendees();
    }

    public void setupViews() {

        rlAttendeesListviewFragmentBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_attendees_listview_fragment_back);
        lvAttendeesListviewFragment = (ListView) rootView.findViewById(R.id.list_view_attendees_listview_fragment);
        rlAttendeesListviewFragmentNoRecord = (RelativeLayout) rootView.findViewById(R.id.relative_layout_attendees_listview_fragment_no_record);
        tvAttendeesActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_attendees_actionbar_title);
        rlAttendeesActionbar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_attendees_actionbar);
        rlAttendeesFragmentNointernet = (RelativeLayout) rootView.findViewById(R.id.relative_layout_attendees_fragment_nointernet);
        llAttendeesFragmentMessage = (LinearLayout) rootView.findViewById(R.id.linear_layout_attendees_fragment_message);
        swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_view_attendees);
    }


    /**
     * Builds the URL from the configured server URL, a fixed path and eventId, then hands an
     * asynchronous JSON-array request to ServiceManager; the listener below handles the reply
     * later, and an exception thrown while setting up the request is only printed.
     */
    public void apiAttendees() {
        try {

            ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            PropertyReader propertyReader=PropertyReader.getInstance(getContext());
            String url=propertyReader.getServerURL()+"/api/c719/"+eventId;
            serviceManager.makeJSONArrayRequest(url, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // The user may have left during a refresh.
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    swipeView.setRefreshing(false);
                    try {
                        // An empty array swaps the swipe layout for the no-record panel instead of
                        // showing an empty list.
                        if (response.length() <= 0) {
                            rlAttendeesListviewFragmentNoRecord.setVisibility(View.VISIBLE);
                            swipeView.setVisibility(View.GONE);
                        } else {
                            if (purchaseNameList != null) {
                                // Clearing first makes a refresh replace the entries rather than
                                // append to them.
                                purchaseNameList.clear();
                            }
                            for (int i = 0; i < response.length(); i++) {

                                // If any element fails to parse, the catch below skips the adapter
                                // step, so the list view keeps its previous adapter while the list
                                // holds only the rows read so far.
                                jsonobject = response.getJSONObject(i);
                                PurchaseName purchaseName = new PurchaseName(jsonobject);
                                purchaseNameList.add(purchaseName);

                            }

                            // A new adapter is built on each success, and it is sorted before
                            // setAdapter so the first draw is already in name order.
                            adapter = new PurchaseNameAdapter(getActivity(), purchaseNameList);
                            adapter.sortByName();
                            lvAttendeesListviewFragment.setAdapter(adapter);
                            lvAttendeesListviewFragment.requestLayout();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    swipeView.setRefreshing(false);
                    Toast.makeText(getActivity(), getString(R.string.try_again_later),
                            Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void backPressed() {
        rlAttendeesListviewFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back arrow in the layout defers to the activity's own back handling.
                getActivity().onBackPressed();


            }
        });
    }

    public void addListeners(){
        lvAttendeesListviewFragment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem > 0) {
                    // scrolled away from the top: show the compact title instead of the action bar
                    rlAttendeesActionbar.setVisibility(View.GONE);
                    tvAttendeesActionbarTitle.setVisibility(View.VISIBLE);
                } else {
                    // firstVisibleItem 0 means the first row is on screen, so the full action bar
                    // returns; for example, scrolling until row 3 is first hides it again.
                    rlAttendeesActionbar.setVisibility(View.VISIBLE);
                    tvAttendeesActionbarTitle.setVisibility(View.GONE);

                }
            }
        });

    }



}
