/*
 * Lists a club's regatta entries. onCreateView hides the action bar and logs the screen to
 * Firebase Analytics. When the device is connected, it shows a non-cancelable progress dialog and
 * calls api_events, which fetches the club's entries as a JSON array and counts them per division.
 * It then hands the list and the counts to EntriesAdapter, sorted ascending. Offline, a
 * no-internet panel appears whose message rebuilds the view to try again, and a scroll listener
 * shows the title only once the first row has scrolled away.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.EntriesAdapter;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Entries;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntriesFragment extends Fragment {
    RecyclerView lvEntries;
    /**
     * These are static, so one adapter and one entries list are shared by all instances of this
     * fragment and can be reached without an instance.
     */
    public static EntriesAdapter adapter;
    public static ArrayList<Entries> entriesList;
    TextView tvEntriesActionbarTitle, tvEntriesTotal;
    JSONObject jsonobject;
    View rootView;
    ProgressDialog mProgressDialog;
    RelativeLayout rlEntriesFragmentBack, rlEntriesFragmentNointernet;
    LinearLayout llEntriesFragmentMessage;
    /**
     * Checked once per view creation; the offline retry recreates the view so the check runs
     * again.
     */
    Boolean isInternetPresent = false;
    ClubDetail clubDetail;
    /**
     * Division name of each entry in response order, used only to build the per-division counts.
     */
    ArrayList<String> divisionNames;
    Connectivity connectivity;
    FirebaseAnalytics firebaseAnalytics;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        rootView = inflater.inflate(R.layout.fragmententries, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Cast to Activity because setCurrentScreen takes an activity; the context returned here
        // is the hosting activity.
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "EntriesFragment", "EntriesFragment");
        setupViews();
        addListeners();
        tvEntriesActionbarTitle.setText(getText(R.string.regatta_entries));
        isInternetPresent = Connectivity.isConnected(getActivity());

        if (isInternetPresent) {
            // A new list is created on each online load, before the request, so the success
            // callback has a list to fill.
            entriesList = new ArrayList<Entries>();
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            // Not cancelable, so only the request callbacks dismiss it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            api_events();
            // The listener casts the layout manager that api_events sets to LinearLayoutManager.
            scrollListener();
        } else {
            rlEntriesFragmentNointernet.setVisibility(View.VISIBLE);
            llEntriesFragmentMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaching and reattaching the same fragment destroys and recreates its view.
                    // onCreateView then runs again, including the connectivity check.
                    getFragmentManager().beginTransaction()
                            .detach(EntriesFragment.this).attach(EntriesFragment.this)
                            .commit();

                }
            });

        }
        return rootView;
    }


    /**
     * Requests "/api/c295/" plus the club id and fills the list on success, or shows a try-again
     * toast on failure. Both callbacks dismiss the progress dialog first.
     */
    public void api_events() {
        try {
            ServiceManager manager = ServiceManager.getInstance(getContext());
            String serverURL = PropertyReader.getInstance(getContext()).getServerURL();
            manager.makeJSONArrayRequest(serverURL + "/api/c295/" + clubDetail.getClubId(), new ServiceManager.JSONRequestListener() {

                @Override
                public void onSuccess(int status, Header[] headers, JSONArray jsonArray) {
                    mProgressDialog.dismiss();
                    try {
                        // An empty response hides the list and leaves the total text unset.
                        if (jsonArray.length() <= 0) {
                            lvEntries.setVisibility(View.GONE);
                        } else {
                            // Cleared so that only this response's entries are listed and counted.
                            if (entriesList != null) {
                                entriesList.clear();
                            }
                            divisionNames = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonobject = jsonArray.getJSONObject(i);
                                // Retrive JSON Objects
                                Entries entry = new Entries(jsonobject);
                                divisionNames.add(entry.getDivisionName());
                                // Set the JSON Objects into the array
                                entriesList.add(entry);
                            }
                            // Count entries per division
                            Map<String, Integer> map = new HashMap<String, Integer>();
                            Integer val;
                            for (String divisionName : divisionNames) {
                                if (map.containsKey(divisionName)) {
                                    val = map.get(divisionName);
                                    map.put(divisionName, val.intValue() + 1);
                                } else {
                                    map.put(divisionName, 1);
                                }
                            }

                            lvEntries.setHasFixedSize(true);
                            LinearLayoutManager llm = new LinearLayoutManager(getContext());
                            lvEntries.setLayoutManager(llm);

                            // Shows the label, two spaces, then the count; 12 entries gives
                            // "<label>  12".
                            tvEntriesTotal.setText(getText(R.string.total_entries) + "  " + Integer.toString(entriesList.size()));
                            adapter = new EntriesAdapter(getActivity(), entriesList, map);
                            // Sorted before it is attached, so the first layout already shows the
                            // sorted order.
                            adapter.sortAlphaAscending();
                            lvEntries.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int status, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public void setupViews() {
        lvEntries = (RecyclerView) rootView.findViewById(R.id.list_view_entries);
        tvEntriesActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_entries_actionbar_title);
        rlEntriesFragmentBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_entries_fragment_back);
        rlEntriesFragmentNointernet = (RelativeLayout) rootView.findViewById(R.id.relative_layout_entries_fragment_nointernet);
        llEntriesFragmentMessage = (LinearLayout) rootView.findViewById(R.id.linear_layout_entries_fragment_message);
        tvEntriesTotal = (TextView) rootView.findViewById(R.id.text_view_entries_total);
    }

    public void addListeners() {
        rlEntriesFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Re-evaluates the title's visibility on every scroll event, from the first visible position.
     */
    public void scrollListener() {
        lvEntries.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) lvEntries.getLayoutManager();
                int firstItem = manager.findFirstVisibleItemPosition();
                tvEntriesActionbarTitle.setVisibility(View.VISIBLE);
                // findFirstVisibleItemPosition returns 0 for the first row and
                // RecyclerView.NO_POSITION (-1) when no row is visible. Both cases hide the title,
                // and any later position shows it.
                if (firstItem <= 0) {
                    tvEntriesActionbarTitle.setVisibility(View.GONE);
                }
            }
        });

    }
}
