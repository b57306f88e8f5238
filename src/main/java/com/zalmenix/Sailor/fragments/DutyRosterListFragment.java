/*
 * Lists a member's duty roster entries for a club, fetched from the server as a JSON array, and
 * scrolls to the first entry dated on or after today. onCreateView reuses a retained root view and
 * binds views, including badge counters found in the host activity's layout. It then resets the
 * duties badge and calls api_call. api_call rebuilds the adapter from the list already held when
 * the static roster_detail_fragment_load flag in RosterTaskDetailFragment is 1, resetting that
 * flag to 0. Otherwise it calls getDutyRosters to fetch again. The list view and adapter are
 * static fields, open to other classes.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.MyDutyFragmentAdapter;
import com.zalmenix.Sailor.manager.BadgeManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.DutyRoster;
import com.zalmenix.Sailor.model.Notify;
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

public class DutyRosterListFragment extends Fragment {
    public static ListView lvDutyRosterListFragment;
    RelativeLayout rlDutyRosterListFragmentBack,rlDutyRosterListFragmentNoRecord,rlDutyRosterListActionbar;
    TextView tvDutyRosterListFragmentTitle,tvDutyRosterListActionbarTitle,club_badge_count,class_badge_count,regatta_badge_count;
    public static MyDutyFragmentAdapter adapter;
    JSONObject jsonobject;
    AsyncHttpClient client;
    /**
     * list_focus holds the first upcoming entry's index and last_list_focus the last past one;
     * list_focus_flag is 1 once an upcoming entry has been found.
     */
    int list_focus, last_list_focus;
    int list_focus_flag = 0;
    ProgressDialog mProgressDialog;
    View rootView;
    Preferences pre;
    ClubDetail clubDetail;
    ArrayList<DutyRoster> dutyRostersRecordlist;
    FirebaseAnalytics firebaseAnalytics;
    public DutyRosterListFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The list is created once per instance. Because the instance is retained, onCreate does
        // not run again on configuration changes, so the rows already held stay available to
        // api_call.
        dutyRostersRecordlist=new ArrayList<DutyRoster>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        setRetainInstance(true);
        // A View can have only one parent, so a root view kept from an earlier pass is removed
        // from its old container first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // An InflateException is ignored, leaving rootView with its earlier value or null.
        try {
            rootView = inflater.inflate(R.layout.fragmentdutyrosterlist, container, false);
        } catch (InflateException e) {
        }
        firebaseAnalytics= FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity)getContext(),"DutyRosterListFragment","DutyRosterListFragment");
        clubDetail= (ClubDetail) getArguments().getSerializable("club_detail");
        setupViews();
        addListeners();
        // Preferences must exist before the badge reset and api_call below, which both read it.
        pre = new Preferences(getActivity());
        tvDutyRosterListFragmentTitle.setText(getString(R.string.duty_roster_list));
        client = new AsyncHttpClient();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        // The duties badge for this club type is reset before the bottom-navigation counts are
        // redrawn, so the redrawn counts already include the reset.
        BadgeManager.getInstance().resetBadge(clubDetail.getType(),pre, Notify.MODULE.DUTIES);
        Common.bottomNavigationBadge(club_badge_count,class_badge_count,regatta_badge_count,pre);
        api_call();
        lvDutyRosterListFragment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem > 0)
                {
                    rlDutyRosterListActionbar.setVisibility(View.GONE);
                    // Unlike the document list, this compact title is switched by setting and
                    // clearing its text, not by changing its visibility.
                    tvDutyRosterListActionbarTitle.setText(getString(R.string.duty_roster_list));
                }
                else
                {
                    rlDutyRosterListActionbar.setVisibility(View.VISIBLE);
                    tvDutyRosterListActionbarTitle.setText("");
                }
            }
        });
        return rootView;
    }

    public void setupViews()
    {
        // These counters belong to the host activity's bottom navigation, so they are looked up in
        // the activity instead of rootView.
        club_badge_count=(TextView) getActivity().findViewById(R.id.text_view_club_badge_count);
        class_badge_count=(TextView) getActivity().findViewById(R.id.text_view_class_badge_count);
        regatta_badge_count=(TextView) getActivity().findViewById(R.id.text_view_regatta_badge_count);
        lvDutyRosterListFragment=(ListView)rootView.findViewById(R.id.list_view_duty_roster_list_fragment);
        rlDutyRosterListFragmentNoRecord=(RelativeLayout)rootView.findViewById(R.id.relative_layout_duty_roster_list_fragment_no_record_found);
        rlDutyRosterListFragmentBack=(RelativeLayout)rootView.findViewById(R.id.relative_layout_duty_roster_list_fragment_back);
        tvDutyRosterListFragmentTitle=(TextView)rootView.findViewById(R.id.text_view_duty_roster_list_fragment_title);
        rlDutyRosterListActionbar=(RelativeLayout)rootView.findViewById(R.id.relative_layout_dutyroster_actionbar);
        tvDutyRosterListActionbarTitle=(TextView)rootView.findViewById(R.id.text_view_dutyroster_actionbar_title);
    }

    /**
     * The flag path skips the network and reuses dutyRostersRecordlist as it stands, sorted afresh
     * by date and time.
     */
    public void api_call() {
        if(RosterTaskDetailFragment.roster_detail_fragment_load == 1)
        {
            RosterTaskDetailFragment.roster_detail_fragment_load = 0;
            adapter=new MyDutyFragmentAdapter(getActivity(), dutyRostersRecordlist,(AppCompatActivity)getActivity(),clubDetail);
            adapter.sortByDateTime();
            lvDutyRosterListFragment.setAdapter(adapter);
            lvDutyRosterListFragment.getFirstVisiblePosition();
        }
        else
        {
            getDutyRosters();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the roster URL from preferences and the club id, shows the loading dialog and fetches
     * the roster as a JSON array.
     */
    private void getDutyRosters(){
        try{
            int clubId = clubDetail.getClubId();
            String serverUrl= Common.constructDutyRosterURL(getContext(),pre,clubId);
            mProgressDialog.show();
            ServiceManager.getInstance(getContext()).makeJSONArrayRequest(serverUrl, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    mProgressDialog.dismiss();
                    //Clear Before Existing Records
                    if(dutyRostersRecordlist!=null){
                        dutyRostersRecordlist.clear();
                    }

                    try
                    {
                        if (response.length()> 0)
                        {
                            if (response.length() > 0) {
                                jsonobject = response.getJSONObject(0);
                                // optInt returns 0 when "Status" is missing, so normal rows pass
                                // this check. Status 1 reports failed authentication and removes
                                // the preference keyed by the club id; for club 42, that is key
                                // "42". Status 2 reports failed authorization. Both show a message
                                // and return without building the list.
                                int status = jsonobject.optInt("Status");
                                if(status == 1 || status == 2){
                                    Common.Feedback feedback = Common.Feedback.AUTHORIZATION_FAILED;
                                    if(status == 1){
                                        feedback = Common.Feedback.AUTHENTICATION_FAILED;
                                        int club_id = clubDetail.getClubId();
                                        pre.remove(String.valueOf(club_id));
                                    }
                                    int selected_tab=pre.getInt("selected_tab",0);
                                    Common.showFeedbackMessage(getActivity(),feedback,selected_tab);
                                    return;
                                }
                            }

                            // Every element is parsed as a DutyRoster, including the first one
                            // that was checked for a status.
                            for (int i=0;i<response.length();i++)
                            {
                                jsonobject = response.getJSONObject(i);
                                DutyRoster dutyRoster = new DutyRoster(jsonobject);
                                dutyRostersRecordlist.add(dutyRoster);
                            }
                            adapter = new MyDutyFragmentAdapter(getActivity(),dutyRostersRecordlist,(AppCompatActivity)getActivity(),clubDetail);
                            adapter.sortByDateTime();
                            lvDutyRosterListFragment.setAdapter(adapter);
                            // Walks the adapter's static item array in its sorted order.
                            // parse(String) reads "dd/MM/yyyy" from the start and ignores any
                            // trailing text. A date parses to midnight, so an entry dated today
                            // falls before now and counts as past. The first entry dated tomorrow
                            // or later becomes list_focus.
                            for(int i=0;i<MyDutyFragmentAdapter.dutyRosters_item_array.size();i++) {
                                String  new_day=MyDutyFragmentAdapter.dutyRosters_item_array.get(i).getDateWithTimeType();
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                Date mDate = null;
                                try {
                                    mDate = sdf.parse(new_day);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // A duty without a readable date counts as past.
                                long timeInMilliseconds = mDate == null ? 0 : mDate.getTime();
                                if(System.currentTimeMillis()<=timeInMilliseconds) {
                                    list_focus = i;
                                    list_focus_flag = 1;
                                    break;
                                }
                                else {
                                    // The last past entry seen becomes the fallback, so when every
                                    // duty is past the list lands on the most recent one.
                                    last_list_focus = i;
                                }
                            }
                            lvDutyRosterListFragment.setAdapter(adapter);

                            if(list_focus_flag == 1)
                                lvDutyRosterListFragment.setSelection(list_focus);
                            else
                                lvDutyRosterListFragment.setSelection(last_list_focus);
                        }
                        else
                        {
                            // An empty array shows the no-record panel in place of the list.
                            rlDutyRosterListFragmentNoRecord.setVisibility(View.VISIBLE);
                            lvDutyRosterListFragment.setVisibility(View.GONE);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray response) {
                    mProgressDialog.dismiss();
                    // Failure only stops the dialog and shows a toast; rows from an earlier load
                    // stay in the list.
                    Toast.makeText(getActivity(),getString(R.string.try_again_later),Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wires the back control to the activity's back handling; it uses fields bound in setupViews,
     * so it runs after that.
     */
    public void addListeners()
    {
        rlDutyRosterListFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }
}
