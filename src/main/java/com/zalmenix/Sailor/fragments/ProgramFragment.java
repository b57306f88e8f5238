/*
 * Shows a club's program list, fetched as a JSON array from the server, in a list that scrolls to
 * the first program whose start date is not yet past. onCreateView reads the club from the
 * arguments, finds the views and wires the back button, then checks connectivity. When online it
 * sets up the scroll listener, titles and progress dialog and calls api_call. api_call's success
 * callback builds Program models and the adapter, sorts them by start, and picks the row to
 * select. When offline a tappable message re-creates the fragment, which runs the whole check
 * again.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.ProgramFragmentAdapter;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Program;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramFragment extends Fragment {

    /**
     * Read from the "club_detail" argument in onCreateView; its club id forms the last path
     * segment of the request URL in api_call.
     */
    ClubDetail clubDetail;

    JSONObject jsonobject;

    /**
     * Set to 1 once api_call finds a program whose start date is not in the past; list_focus then
     * holds that row's index.
     */
    int list_focus_flag=0;
    int list_focus;
    /**
     * Index of the last row looked at by the focus loop, which is the final row when every program
     * has already started; used when list_focus_flag stays 0.
     */
    int last_list_focus;

    // All TextViews
    TextView tvProgramTitle, tvProgramActionbarTitle;

    // Progress Dialog
    ProgressDialog mProgressDialog;

    //All Layout
    RelativeLayout rlProgramNoRecord, rlProgramBack, rlProgramActionbar, rlProgramFragmentNointernet;

    //LinearLayout
    LinearLayout llProgramFragmentMessage;

    // Program model
    public static ArrayList<Program> programrecordlist;

    //Program fragment adapter
    public static ProgramFragmentAdapter adapter;

    // All ListView
    public static ListView lvProgram;

    // Internet detector
    Boolean isInternetPresent = false;

    // Connection detector
    Connectivity connectivity;

    // Shared Preference
    Preferences pre;

    // Fire base Analytics
    FirebaseAnalytics firebaseAnalytics;

    // AsyncHttpClient Request
    AsyncHttpClient client;

    //View
    View rootView;

    /**
     * Options-menu participation is requested here and again in onCreate.
     */
    public ProgramFragment() {
        setHasOptionsMenu(true);
    }

    @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
            Bundle bundle = this.getArguments();
            // Requires an arguments bundle holding a ClubDetail under "club_detail"; api_call
            // needs it to build the URL.
            clubDetail = (ClubDetail) bundle.getSerializable("club_detail");
            // A fresh list on each view creation, so rows from an earlier view are not kept.
            programrecordlist = new ArrayList<Program>();
            setRetainInstance(true);
            // With the instance retained, rootView can survive from an earlier creation; it is
            // detached from its old parent before a new layout is inflated.
            if (rootView != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeView(rootView);
                }
            }
            try {
                rootView = inflater.inflate(R.layout.fragmentprogram, container, false);
            } catch (InflateException e) {

            }

            firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            firebaseAnalytics.setCurrentScreen((Activity) getContext(), "ProgramFragment", "ProgramFragment");
            // Find all the views
            setupViews();

            //set onClick listener
            backPressed();
            // get Internet status
            isInternetPresent = Connectivity.isConnected(getActivity());
            // check for Internet status
            if (isInternetPresent) {

                // The list is shown here because the offline branch hides it.
                lvProgram.setVisibility(View.VISIBLE);
                addListeners();
                pre = new Preferences(getActivity());

                Common.generateTitleAndActionBarTitle(tvProgramTitle, tvProgramActionbarTitle, pre, getString(R.string.club_program),
                        getString(R.string.class_program),getString(R.string.regatta_program));

                /*
                 *  Async Http Client
                 */
                // Create an instance of AsyncHttpClient.
                client = new AsyncHttpClient();

                 /*
                 *  Progress Dialog
                 */

                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getString(R.string.loading));
                mProgressDialog.setIndeterminate(true);
                // Not cancelable, so the dialog stays until api_call's success or failure callback
                // dismisses it.
                mProgressDialog.setCancelable(false);
                /*
                 *  Load the program list
                 */
                api_call();

            } else {
                // Internet connection is not present
                // Ask user to connect to Internet
                lvProgram.setVisibility(View.GONE);
                rlProgramFragmentNointernet.setVisibility(View.VISIBLE);

                llProgramFragmentMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Detaching and re-attaching the fragment re-runs onCreateView, which
                        // checks connectivity again and loads the list if the device is now
                        // online.
                        getFragmentManager().beginTransaction().detach(ProgramFragment.this).attach(ProgramFragment.this).commit();
                    }
                });
            }

            // Inflate the layout for this fragment
            return rootView;
        }

    // Find View By IDs
    public void setupViews() {

        // ListView fragment_program
        lvProgram = (ListView) rootView.findViewById(R.id.listview_program);
        // RelativeLayout fragment_program_no_record
        rlProgramNoRecord = (RelativeLayout) rootView.findViewById(R.id.relative_layout_program_no_record);
        // Layout back_program
        rlProgramBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_program_back);
        // TextView tvProgramTitle
        tvProgramTitle = (TextView) rootView.findViewById(R.id.text_view_program_title);
        // TextView tvProgramActionbarTitle
        tvProgramActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_program_actionbar_title);
        // RelativeLayout actionbar_program
        rlProgramActionbar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_program_actionbar);
        // RelativeLayout fragment_program_nointernet
        rlProgramFragmentNointernet = (RelativeLayout) rootView.findViewById(R.id.relative_layout_program_fragment_nointernet);
        // LinearLayout fragment_program_message
        llProgramFragmentMessage = (LinearLayout) rootView.findViewById(R.id.linear_layout_program_fragment_message);
    }

    /**
     * Back tap hands control to the activity's back handling, which pops this fragment.
     */
    public void backPressed()
    {
        rlProgramBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Swaps the full action bar for the compact title once the list scrolls. For example, with row
     * 3 at the top the bar is hidden and the title shown; back at row 0 the bar returns and the
     * title is hidden.
     */
    public void addListeners()
    {
        lvProgram.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem > 0){
                    rlProgramActionbar.setVisibility(View.GONE);
                    tvProgramActionbarTitle.setVisibility(View.VISIBLE);
                } else{
                    rlProgramActionbar.setVisibility(View.VISIBLE);
                    tvProgramActionbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    // Program list API call
    public void api_call() {
        try {

            ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            // The URL is the configured server base, a fixed path, then the club id from
            // clubDetail.
            String actionUrl = PropertyReader.getInstance(getContext()).getServerURL() +"/api/c718/"+
            clubDetail.getClubId();
            mProgressDialog.show();

            serviceManager.makeJSONArrayRequest(actionUrl, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // Dismissed before parsing, so the dialog does not stay up if parsing throws.
                    mProgressDialog.dismiss();
                    try {
                        // An empty array shows the no-record layout in place of the list.
                        if (response.length() > 0) {
                            // Cleared before refilling so a repeated response does not duplicate
                            // rows.
                            programrecordlist.clear();
                            for (int i = 0; i < response.length(); i++) {

                                jsonobject = response.getJSONObject(i);
                                // Retrieve JSON Objects
                                Program result = new Program(jsonobject);
                                programrecordlist.add(result);
                            }
                            // Pass the results into ProgramFragmentAdapter
                            adapter = new ProgramFragmentAdapter(getActivity(), programrecordlist, (AppCompatActivity) getActivity());

                            // Sorting happens before the focus search because the search walks
                            // adapter.program_item_array in index order and relies on ascending
                            // starts.
                            adapter.sortByStart();

                            // Focus the first program that has not started yet, otherwise the last one
                            for(int i=0;i<adapter.program_item_array.size();i++){

                                String input_date = adapter.program_item_array.get(i).getStart();
                                // Start dates are parsed as dd/MM/yyyy, which gives midnight at
                                // the start of that day. A date that fails to parse gives 0, so it
                                // always counts as already started.
                                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
                                java.util.Date dt1=null;
                                try {
                                    dt1 = format.parse(input_date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                long millisA = dt1 != null ? dt1.getTime() : 0;
                                // Selects the first program whose start is at or after now. For
                                // example, with starts 01/03, 10/03 and 20/03 and today 12/03,
                                // rows 0 and 1 are past, so row 2 is selected. A program starting
                                // today counts as past once midnight has gone by.
                                if(System.currentTimeMillis()<= millisA){
                                    list_focus = i;
                                    list_focus_flag = 1;
                                    break;
                                }
                                last_list_focus = i;
                            }

                            // The adapter is set before setSelection so the chosen index exists in
                            // the list.
                            lvProgram.setAdapter(adapter);
                            if(list_focus_flag == 1)
                                lvProgram.setSelection(list_focus);
                            else
                                lvProgram.setSelection(last_list_focus);
                        } else {
                            rlProgramNoRecord.setVisibility(View.VISIBLE);
                            lvProgram.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    mProgressDialog.dismiss();
                    // Failure only dismisses the dialog and shows a toast; the list keeps whatever
                    // it already showed.
                    Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
