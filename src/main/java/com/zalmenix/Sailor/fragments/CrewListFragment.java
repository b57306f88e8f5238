/*
 * Shows the crew of the stored keelboat, loaded from the server using the boat id, a phone token
 * for that boat and the club id, and lets a row be swiped left to remove that member. A swipe
 * sends the delete through Common.deleteCrew and at once drops the row from crewList, the list
 * that getKeelBoatMembers fills and hands to the adapter. Two buttons push the new-crew and
 * SailPass screens onto the current tab's stack with the same club detail. The swipe handler is
 * attached in clickListener, but rows exist only after the request callback has set the adapter.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.GetCrewAdapter;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetCrews;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrewListFragment extends Fragment {

    View rootView;
    Preferences pre;
    ClubDetail clubDetail;
    LinearLayout llCrewlistNewCrew, llCrewlistSailPass;
    /**
     * Holds the last crew element parsed in the request callback.
     */
    JSONObject object;
    /**
     * Filled by the request callback and shrunk by the swipe handler, which indexes it with the
     * adapter position of the swiped row.
     */
    ArrayList<GetCrews> crewList;
    RecyclerView rvAllCrew;
    RelativeLayout rlCrewlistBack;
    GetCrewAdapter adapter;
    FirebaseAnalytics firebaseAnalytics;
    TextView tvCrewListBoatName;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentcrewlist, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "CrewListFragment", "CrewListFragment");

        pre = new Preferences(getActivity());

        final Bundle bundle = this.getArguments();
        // A ClubDetail must be passed under club_detail; it goes into the crew request URL and on
        // to both screens opened from here.
        clubDetail = (ClubDetail) bundle.getSerializable("club_detail");

        setupView();

        getKeelBoatMembers();

        // Locale.ROOT upper-cases the boat name the same way whatever the device's language.
        tvCrewListBoatName.setText(pre.getString("keelBoatName").toUpperCase(Locale.ROOT) + " " + getString(R.string.c_crew_list));

        clickListener();
        return rootView;
    }

    public void setupView() {
        llCrewlistNewCrew = (LinearLayout) rootView.findViewById(R.id.linear_layout_crewlist_new_crew);
        llCrewlistSailPass = (LinearLayout) rootView.findViewById(R.id.linear_layout_crewlist_sailpass);
        rvAllCrew = (RecyclerView) rootView.findViewById(R.id.recycler_view_all_crew);
        tvCrewListBoatName = rootView.findViewById(R.id.text_view_crew_list_boat_name);
        rlCrewlistBack = rootView.findViewById(R.id.relative_layout_crewlist_back);
    }

    public void clickListener(){

        rlCrewlistBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        llCrewlistNewCrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = null;
                fragment = new CrewMembersFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("club_detail", clubDetail);
                fragment.setArguments(bundle);
                int selectedTab = pre.getInt("selected_tab",0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
            }
        });

        llCrewlistSailPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new SailPassFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("club_detail", clubDetail);
                fragment.setArguments(bundle);
                int selectedTab = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
            }
        });

        // Drag flags of 0 and a swipe flag of LEFT alone make rows swipe-only, and onMove refuses
        // any move as well.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int position = viewHolder.getAdapterPosition();
                if (swipeDir == ItemTouchHelper.LEFT) {
                    // Both the stored boat id and the member id are parsed with Integer.parseInt,
                    // so a non-numeric value throws NumberFormatException before anything is sent.
                    // The delete is fired off and the row is removed locally straight away,
                    // without waiting for the server's answer.
                    Common.deleteCrew(getContext(), Integer.parseInt(pre.getString("keelBoatId")), Integer.parseInt(crewList.get(position).getMemberId()), Common.getPhoneToken(pre, pre.getString("keelBoatId")));

                    crewList.remove(position);
                    // notifyDataSetChanged rebinds every row, so the removed member disappears and
                    // the rows after it move up one position.
                    adapter.notifyDataSetChanged();


                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    Drawable background = new ColorDrawable();

                    int iconMargin = (int) getContext().getResources().getDimension(R.dimen.ic_clear_margin);
                    int itemHeight =  itemView.getBottom() - itemView.getTop();

                    // While swiping left, dX is negative and the coloured strip is drawn from the
                    // row's right edge back by that amount, e.g. a right edge of 1000 and dX of
                    // -200 gives a strip from 800 to 1000.
                    if (dX < 0) { // Swiping to the left

                        int color = ContextCompat.getColor(getContext(), R.color.remove);
                        ((ColorDrawable) background).setColor(color);

                        background.setBounds(itemView.getRight() + (int) dX,
                                itemView.getTop(), itemView.getRight(), itemView.getBottom()
                        );
                        background.draw(c);

                        // The label sits at the row's vertical middle and ic_clear_margin in from
                        // the right edge; CENTER alignment centres it on that x, and the extra 10
                        // px moves the baseline down so the text looks centred.
                        int y = itemView.getTop() + (itemHeight / 2);
                        int x = itemView.getRight()-iconMargin;
                        Paint p = new Paint();
                        p.setColor(Color.WHITE);
                        p.setTextSize(30);
                        p.setTextAlign(Paint.Align.CENTER);
                        c.drawText(getString(R.string.remove), x, y+10, p);
                    }
                }
                // The superclass call still moves the row itself; the code above only paints
                // behind it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(rvAllCrew);
    }

    /**
     * Starts a fresh crewList before each request, then fills it in the callback. The layout
     * manager and adapter are set only when the array has at least one element, and a failed
     * request changes nothing on screen.
     */
    public void getKeelBoatMembers() {
        crewList = new ArrayList<>();
        // The URL carries, in order, the boat id, the phone token that Common returns for that
        // boat, and the club id.
        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c600/GetCrews/" + pre.getString("keelBoatId") + "/" + Common.getPhoneToken(pre, pre.getString("keelBoatId")) + "/" + clubDetail.getClubId(), new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    if (response.length() > 0) {
                        for (int i = 0; i < response.length(); i++) {
                            object = response.getJSONObject(i);
                            GetCrews crews = new GetCrews(object);
                            crewList.add(crews);
                        }
                        // Tells RecyclerView that changes to the rows do not change the size of
                        // the list view itself.
                        rvAllCrew.setHasFixedSize(true);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                        rvAllCrew.setLayoutManager(layoutManager);
                        adapter = new GetCrewAdapter(getActivity(), crewList, clubDetail);
                        rvAllCrew.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            }
        });
    }

}
