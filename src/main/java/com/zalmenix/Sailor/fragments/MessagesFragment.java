/*
 * Lists one club's messages fetched from the server, with pull-to-refresh and a fallback panel
 * when offline. onCreateView checks connectivity once. Online, it configures the swipe layout and
 * titles, resets this club type's message badge, redraws the bottom-bar counts and calls
 * api_message. Offline, it shows a panel whose tap re-creates the view to check again. api_message
 * also serves as the refresh handler, and its callbacks rebuild the shared static message list and
 * adapter and stop both the dialog and the refresh spinner.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.MessagesFragmentAdapter;
import com.zalmenix.Sailor.manager.BadgeManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Message;
import com.zalmenix.Sailor.model.Notify;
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

public class MessagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout svMessageFragment;
    ListView lvMessageFragment;
    View rootView;
    /**
     * Shared by all instances. api_message empties and refills it on each non-empty response.
     */
    public static ArrayList<Message> messagesrecordlist;
    TextView tvMessageFragmentTitle, tvMessageActionbarTitle, club_badge_count, class_badge_count, regatta_badge_count;
    AsyncHttpClient client;
    Preferences pre;
    JSONObject jsonobject;
    RelativeLayout rlMessageFragmentNoRecord, rlMessageFragmentBack, rlMessageActionbar, rlMessagesFragmentNointernet;
    LinearLayout llMessagesFragmentMessage;
    Boolean isInternetPresent = false;
    Connectivity connectivity;
    ProgressDialog mProgressDialog;
    ClubDetail clubDetail;
    public static MessagesFragmentAdapter adapter;
    FirebaseAnalytics firebaseAnalytics;

    public MessagesFragment() {
        setHasOptionsMenu(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // api_message and the badge reset both read the club from here.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        // The retained instance keeps rootView, so a view from an earlier pass is detached from
        // its old parent before a new one is inflated.
        setRetainInstance(true);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragmentmessages, container,false);
        } catch (InflateException e) {
        }
        //Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(),"MessagesFragment","MessagesFragment");
        setupViews();
        backPressed();
        // Connectivity is checked only here. A connection lost later surfaces as the request's
        // failure toast.
        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {
            pre = new Preferences(getActivity());
            client = new AsyncHttpClient();
            svMessageFragment.setVisibility(View.VISIBLE);
            svMessageFragment.setOnRefreshListener(this);
            svMessageFragment.setColorSchemeColors(Color.BLACK);
            svMessageFragment.setDistanceToTriggerSync(20);
            svMessageFragment.setSize(SwipeRefreshLayout.DEFAULT);
            Common.generateTitleAndActionBarTitle(tvMessageFragmentTitle, tvMessageActionbarTitle, pre, getString(R.string.club_message),getString(R.string.class_message), getString(R.string.regatta_message));
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            // The dialog is not cancelable, so it stays until one of api_message's callbacks
            // dismisses it.
            mProgressDialog.setCancelable(false);
            messagesrecordlist = new ArrayList<>();
            mProgressDialog.show();
            // The badge for this club type's messages is reset before the bottom bar is redrawn
            // from the same preferences, so the redraw already reflects the reset.
            BadgeManager.getInstance().resetBadge(clubDetail.getType(), pre, Notify.MODULE.MESSAGE);
            Common.bottomNavigationBadge(club_badge_count, class_badge_count, regatta_badge_count, pre);
            api_message();
            addListeners();
            // Removes the notify extra from the activity's intent, so later reads of that intent
            // no longer find it.
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.getSerializableExtra("notify") != null) {
                intent.removeExtra("notify");
            }
        } else {
            rlMessagesFragmentNointernet.setVisibility(View.VISIBLE);
            svMessageFragment.setVisibility(View.GONE);
            llMessagesFragmentMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaching and re-attaching rebuilds the view, so onCreateView runs again and
                    // re-checks the connection.
                    getFragmentManager().beginTransaction().detach(MessagesFragment.this).attach(MessagesFragment.this).commit();
                }
            });
        }
        return rootView;
    }

    /**
     * The badge counters are looked up in the activity because they sit outside this fragment's
     * layout. The other views come from rootView, which must already be inflated.
     */
    public void setupViews() {
        club_badge_count = getActivity().findViewById(R.id.text_view_club_badge_count);
        class_badge_count = getActivity().findViewById(R.id.text_view_class_badge_count);
        regatta_badge_count = getActivity().findViewById(R.id.text_view_regatta_badge_count);
        svMessageFragment = rootView.findViewById(R.id.swipe_view_message_fragment);
        lvMessageFragment = rootView.findViewById(R.id.list_view_message_fragment);
        rlMessageFragmentNoRecord = rootView.findViewById(R.id.relative_layout_message_fragment_no_record);
        rlMessageFragmentBack = rootView.findViewById(R.id.relative_layout_message_fragment_back);
        tvMessageFragmentTitle = rootView.findViewById(R.id.text_view_message_fragment_title);
        rlMessageActionbar = rootView.findViewById(R.id.relative_layout_message_actionbar);
        tvMessageActionbarTitle = rootView.findViewById(R.id.text_view_message_actionbar_title);
        rlMessagesFragmentNointernet = rootView.findViewById(R.id.relative_layout_messages_fragment_nointernet);
        llMessagesFragmentMessage = rootView.findViewById(R.id.linear_layout_messages_fragment_message);
    }

    public void api_message() {
        try {
            //Messages
            ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            PropertyReader pr = PropertyReader.getInstance(getContext());
            // The club id is appended as the last path segment of the request URL.
            String uri = pr.getServerURL()+"/api/c296/"+clubDetail.getClubId();
            serviceManager.makeJSONArrayRequest(uri , new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // The user may have left during a refresh.
                    if (!isAdded()) return;
                    // The first load and every refresh both end here, so both the dialog and the
                    // spinner are stopped, whichever one was running.
                    mProgressDialog.dismiss();
                    svMessageFragment.setRefreshing(false);
                    try {
                        // An empty response hides the list but leaves messagesrecordlist and the
                        // adapter as they were.
                        if (response.length() <= 0) {
                            //show the no record found page
                            rlMessageFragmentNoRecord.setVisibility(View.VISIBLE);
                            lvMessageFragment.setVisibility(View.GONE);
                        } else {
                            // The list is reused across refreshes, so it is emptied before being
                            // refilled.
                            if (messagesrecordlist != null) {
                                messagesrecordlist.clear();
                            }
                            for (int i = 0; i < response.length(); i++) {
                                jsonobject = response.getJSONObject(i);
                                Message data = new Message(jsonobject);
                                messagesrecordlist.add(data);
                            }
                            // A new adapter is built on each load, and reversesort runs on it
                            // before it is attached to the list.
                            adapter = new MessagesFragmentAdapter(getActivity(), messagesrecordlist);
                            adapter.reversesort();
                            lvMessageFragment.setAdapter(adapter);
                            // An earlier empty load may have shown the no-record page.
                            lvMessageFragment.setVisibility(View.VISIBLE);
                            rlMessageFragmentNoRecord.setVisibility(View.GONE);
                            lvMessageFragment.requestLayout();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    // As in onSuccess, nothing is touched once the fragment is no longer added.
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    svMessageFragment.setRefreshing(false);
                    Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads through the same request. The progress dialog is not shown
        // again, only the swipe spinner, which both callbacks stop.
        api_message();
    }

    /**
     * The back control is wired before the connectivity check, so it works both online and
     * offline.
     */
    public void backPressed() {
        rlMessageFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Called only in the online branch, after api_message has started the request.
     */
    public void addListeners() {
        lvMessageFragment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Past the first row, the header bar hides and the separate title shows. At the
                // top, the bar shows and the title hides.
                if (firstVisibleItem > 0) {
                    rlMessageActionbar.setVisibility(View.GONE);
                    tvMessageActionbarTitle.setVisibility(View.VISIBLE);
                } else {
                    rlMessageActionbar.setVisibility(View.VISIBLE);
                    tvMessageActionbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }
}
