/*
 * Shows a club's top-ten list. It takes a ClubDetail from the fragment arguments, binds the views,
 * and checks connectivity. When online, it fetches a JSON array for that club, turns each element
 * into a TopTen in a static list and hands it to a RecyclerView, whose scrolling shows or hides
 * the title. When offline, it shows a panel; tapping its message detaches and reattaches the
 * fragment, which rebuilds the view and checks the connection again.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.TopTenAdapter;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.TopTen;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its list in a static field shared by all instances, so other code reading topTenBoats sees
 * the latest instance's data.
 */
public class TopTenFragment extends Fragment {

    View rootView;
    Boolean isInternetPresent = false;
    ProgressDialog mProgressDialog;
    Connectivity connectivity;
    JSONObject jsonobj;

    ClubDetail clubDetailObj;

    RelativeLayout relativeLayoutTopTenFragmentBack, relativeLayoutTopTenFragmentNoInternet;
    LinearLayout linearLayoutTopTenFragmentMessage;
    RecyclerView recyclerViewTopTen;
    TopTenAdapter adapter;
    /**
     * Static, so the most recently created instance overwrites it.
     */
    public static ArrayList<TopTen> topTenBoats;
    TextView textViewActionbarTitle;
    FirebaseAnalytics mFirebaseAnalytics;

    public TopTenFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragmenttopten, container, false);
        // Needs an arguments bundle holding a ClubDetail under "club_detail"; loadTopTen puts its
        // club id in the request URL.
        clubDetailObj = (ClubDetail) getArguments().getSerializable("club_detail");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        mFirebaseAnalytics.setCurrentScreen((Activity) getContext(), "TopTenFragment", "TopTenFragment");


        // Must run before backPressed, the title update and the connectivity branch, because they
        // all use the fields it assigns.
        setupViews();

        /**
         * Progressdialog functionality
         */
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so it stays up until onSuccess or onFailure in loadTopTen dismisses it.
        mProgressDialog.setCancelable(false);

        backPressed();

        textViewActionbarTitle.setText(getText(R.string.top_ten));

        isInternetPresent = Connectivity.isConnected(getActivity());
        // The scroll listener is attached only on this branch, so offline the title keeps its
        // layout visibility.
        if (isInternetPresent) {
            loadTopTen();
            scrollListener();
        } else {
            relativeLayoutTopTenFragmentNoInternet.setVisibility(View.VISIBLE);
            linearLayoutTopTenFragmentMessage
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentTransaction ft = getFragmentManager()
                                    .beginTransaction();
                            // Detach then attach recreates the view, so onCreateView runs again
                            // with a fresh connectivity check.
                            ft.detach(TopTenFragment.this).attach(TopTenFragment.this).commit();
                        }
                    });
        }
        // Each view creation replaces the shared list with a new empty one.
        topTenBoats = new ArrayList<>();

        return rootView;
    }

    /**
     * This method load to api url data
     */
    public void loadTopTen() {

        ServiceManager manager = ServiceManager.getInstance(getContext());
        // The URL is the configured server base plus "/api/c735/" and the club id; for club id 7
        // the path ends in "/api/c735/7".
        StringBuilder url = new StringBuilder(PropertyReader.getInstance(getContext()).getServerURL());
        url.append("/api");
        url.append("/c735");
        url.append("/" + clubDetailObj.getClubId());

        // Shown before the request starts; both callback paths dismiss it.
        mProgressDialog.show();


        manager.makeJSONArrayRequest(url.toString(), new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                mProgressDialog.dismiss();

                try {
                    // An empty array leaves the list and the RecyclerView as they were.
                    if (response.length()> 0) {
                        // Clearing first makes a repeated load replace the entries rather than
                        // append to them.
                        if (topTenBoats!=null) topTenBoats.clear();
                        for (int i = 0; i < response.length(); i++) {
                            jsonobj = response.getJSONObject(i);
                            // Elements become TopTen objects in response order, so list order
                            // follows the server's order.
                            TopTen topTen = new TopTen(jsonobj);
                            topTenBoats.add(topTen);
                        }
                        recyclerViewTopTen.setHasFixedSize(true);
                        LinearLayoutManager llm = new LinearLayoutManager(getContext());
                        recyclerViewTopTen.setLayoutManager(llm);
                        // A new adapter is built on each successful load, wrapping the shared
                        // static list.
                        adapter = new TopTenAdapter(topTenBoats);
                        recyclerViewTopTen.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // Failure only closes the dialog; no message or retry is offered.
                mProgressDialog.dismiss();
            }
        });

    }

    /**
     * This method initialize the variable in xml file
     */
    public void setupViews() {
        recyclerViewTopTen = (RecyclerView) rootView.findViewById(R.id.recycler_view_top_ten);
        relativeLayoutTopTenFragmentBack = (RelativeLayout) rootView
                .findViewById(R.id.relative_layout_top_ten_fragment_back);
        relativeLayoutTopTenFragmentNoInternet = (RelativeLayout) rootView
                .findViewById(R.id.relative_layout_top_ten_fragment_nointernet);
        linearLayoutTopTenFragmentMessage = (LinearLayout) rootView
                .findViewById(R.id.linear_layout_top_ten_fragment_message);
        textViewActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_top_ten_actionbar_title);

    }

    /**
     * This method act as onBackPressed
     */
    public void backPressed() {
        relativeLayoutTopTenFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back navigation to the host activity's own back handling.
                getActivity().onBackPressed();
            }
        });
    }

    public void scrollListener() {
        recyclerViewTopTen.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The value is -1 (RecyclerView.NO_POSITION) when no row is visible. So a result
                // of 0 or -1 hides the title, while for example 3, once scrolled past the first
                // row, shows it.
                final int firstPos = ((LinearLayoutManager) recyclerViewTopTen.getLayoutManager()).findFirstVisibleItemPosition();
                textViewActionbarTitle.setVisibility(View.VISIBLE);
                if (firstPos <= 0) {
                    textViewActionbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }
}
