/*
 * Loads a club's keelboat members, sorts them by last name and shows them in a list with a letter
 * strip for jumping to a letter. onCreateView prepares the views, preferences and progress dialog,
 * then calls getMembers, which fetches a JSON array and, when it is non-empty, runs sideIndex,
 * updateList and attaches the adapter. sideIndex fills the shared tables alphabet and sections,
 * updateList draws the strip from alphabet, and displayListItem uses both to scroll when the strip
 * is touched. A scroll listener shows a header bar only while the top row is the first visible
 * one.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.zalmenix.Sailor.adapter.CrewMembershipFragmentAdapter;
import com.zalmenix.Sailor.adapter.MembershipFragmentAdapter;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Member;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrewMembersFragment extends Fragment{

    // Component UI's.
    View rootView;
    RelativeLayout rlCrewMembersListBack,rlCrewMembersListNoRecord,rlCrewMembersActionbar;
    LinearLayout llCrewMembersListAndIndex;
    TextView tvCrewMembersListTitle,tvCrewMembersActionbarTitle;

    ProgressDialog mProgressDialog;
    CrewMembershipFragmentAdapter adapter;
    ListView lvCrewMembersList;
    ArrayList<Member> membersRecordlist;

    /**
     * When list_focus_flag is 1 the list is restored to list_focus after loading, otherwise to
     * last_list_focus; all three start at 0 here.
     */
    int list_focus_flag = 0;
    AsyncHttpClient client;
    ClubDetail clubDetail;
    JSONObject jsonobject;
    FirebaseAnalytics firebaseAnalytics;

    int last_list_focus;

    /**
     * Each entry is {letter, first row, last row} in list order, built by sideIndex from the
     * sorted list.
     */
    List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * Maps each first letter to the row where its group starts; displayListItem scrolls to that
     * row.
     */
    HashMap<String, Integer> sections = new HashMap<String, Integer>();

    private static float sideIndexX;
    /**
     * Last touch position in the index strip; being static, it is shared by every instance. Only
     * the y value is read, by displayListItem.
     */
    private static float sideIndexY;
    Preferences pre;
    int indexListSize,list_focus;
    /**
     * Strip height in pixels, re-read on each touch because the layout may not have been measured
     * when updateList ran.
     */
    private int sideIndexHeight;

    public CrewMembersFragment() {
        // Empty constructor required for fragment subclasses
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments() must be non-null and carry "club_detail"; getMembers reads its club id.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Setup layout for this fragment.
        rootView = inflater.inflate(R.layout.fragmentcrewmembers, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(),"MembershipListFragment","MembershipListFragment");

        // Initialize UIs.
        setupViews();

        // Add listeners into UIs
        addListeners();

        // pre and the dialog must exist before getMembers, which builds the URL from pre and shows
        // the dialog.
        pre = new Preferences(getActivity());
        tvCrewMembersListTitle.setText(getString(R.string.members));
        client = new AsyncHttpClient();

        // Set progress dialog properties.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        getMembers();
        lvCrewMembersList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the top row is showing, the header bar is visible with an empty title;
                // once scrolled past it, the bar is hidden and the title text becomes "members".
                if (firstVisibleItem > 0){
                    rlCrewMembersActionbar.setVisibility(View.GONE);
                    tvCrewMembersActionbarTitle.setText(getString(R.string.members));
                }else{
                    rlCrewMembersActionbar.setVisibility(View.VISIBLE);
                    tvCrewMembersActionbarTitle.setText("");
                }
            }
        });

        return rootView;
    }

    /**
     * To Find Out Id of UI components.
     */
    public void setupViews(){

        lvCrewMembersList = (ListView)rootView.findViewById(R.id.list_view_crew_members_list);
        rlCrewMembersListNoRecord = (RelativeLayout)rootView.findViewById(R.id.relative_layout_crew_members_list_no_record_found);
        rlCrewMembersListBack = (RelativeLayout)rootView.findViewById(R.id.relative_layout_crew_members_back);
        tvCrewMembersListTitle = (TextView)rootView.findViewById(R.id.text_view_crew_members_list_title);
        rlCrewMembersActionbar = (RelativeLayout)rootView.findViewById(R.id.relative_layout_crew_members_actionbar);
        tvCrewMembersActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_crew_members_actionbar_title);
        llCrewMembersListAndIndex = (LinearLayout)rootView.findViewById(R.id.linear_layout_crew_members_list_and_index);
    }

    /**
     * Add listeners to the components of the UI.
     */
    public void addListeners(){
        rlCrewMembersListBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Get membership data from server.
     */

    private void getMembers(){
        // Exceptions thrown while building the request, such as from a null clubDetail, are
        // printed and nothing is loaded.
        try{

            int clubId = clubDetail.getClubId();
            ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            String url = Common.constructGetAllKeelBoatMember(getContext(),pre,clubId);
            // alphabet is reset before each load so strip entries do not pile up;
            // membersRecordlist is replaced with a fresh list.
            alphabet.clear();
            mProgressDialog.show();
            membersRecordlist = new ArrayList<Member>();


            serviceManager.makeJSONArrayRequest(url, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    mProgressDialog.dismiss();
                    if (membersRecordlist != null) {
                        membersRecordlist.clear();
                    }

                    try {
                        // An empty array swaps the list for the no-record view and skips
                        // sideIndex, which needs at least one member because it reads the first
                        // item.
                        if (response.length() <= 0) {
                            rlCrewMembersListNoRecord.setVisibility(View.VISIBLE);
                            llCrewMembersListAndIndex.setVisibility(View.GONE);

                        } else {
                            for (int i = 0; i < response.length(); i++) {

                                jsonobject = response.getJSONObject(i);

                                // Retrive JSON Objects
                                Member member = new Member(jsonobject);
                                // Set the JSON Objects into the array
                                membersRecordlist.add(member);

                            }

                            // Runs before the adapter is built: sideIndex sorts membersRecordlist
                            // in place, and the adapter is given that list after sorting.
                            sideIndex(response);

                            adapter = new CrewMembershipFragmentAdapter(getActivity(), membersRecordlist,(AppCompatActivity) getActivity(),clubDetail);
                            updateList();
                            lvCrewMembersList.setAdapter(adapter);
                            if (list_focus_flag == 1) {
                                lvCrewMembersList.setSelection(list_focus);
                            } else {
                                lvCrewMembersList.setSelection(last_list_focus);
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed element stops the loop; members parsed before it stay in
                        // membersRecordlist, but no adapter is set.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *sections and item based on initial letter in the crew list.
     */

    public void sideIndex(JSONArray response){

        // Sorts by last name with only its first letter uppercased, then by first name, both with
        // case-sensitive compareTo; e.g. "smith" compares as "Smith", so it sorts beside "Smith"
        // rather than after every capitalised name. Every last name must be non-empty, since
        // substring(0, 1) throws otherwise.
        Collections.sort(membersRecordlist, new Comparator<Member>() {
            public int compare(Member obj1, Member obj2) {


                String lastName1 = obj1.getLastName();
                lastName1 = lastName1.substring(0, 1).toUpperCase() + lastName1.substring(1);

                String lastName2 = obj2.getLastName();
                lastName2 = lastName2.substring(0, 1).toUpperCase() + lastName2.substring(1);

                String firstName1 = obj1.getFirstName();
                String firstName2 = obj2.getFirstName();
                if (!lastName1.equals(lastName2)) {
                    return lastName1.compareTo(lastName2);
                } else {
                    return firstName1.compareTo(firstName2);
                }
            }
        });


        List<MembershipFragmentAdapter.Item> items = new ArrayList<MembershipFragmentAdapter.Item>();

        String prev_item = null;

        List<String> nameItems = new ArrayList<String>();
        // response.length() equals the list size because one Member was made per element.
        for (int i = 0; i < response.length(); i++) {

            String cap = membersRecordlist.get(i).getLastName();
            String firstChartCap = cap.substring(0, 1).toUpperCase() + cap.substring(1);
            nameItems.add(firstChartCap);

        }

        int i = 0;
        for (String item : nameItems) {
            String cur_item = item.substring(0, 1);

            // The list is sorted, so each letter's rows are contiguous and the first row of each
            // group is recorded; e.g. Adams, Allen, Brown gives A→0 and B→2.
            if (prev_item == null || !cur_item.equals(prev_item)) {
                sections.put(cur_item, i);
            }
            items.add(new MembershipFragmentAdapter.Item(item));
            prev_item = cur_item;
            i++;
        }


        // Walks the rows again and closes a letter group when the letter changes; i counts rows
        // seen, so the group that just ended spans last to i - 2. For Adams, Allen, Brown, i is 3
        // at Brown, giving {A, 0, 1} and last = 2.
        prev_item = items.get(0).text.substring(0, 1);
        int last = 0;
        i = 0;
        for (MembershipFragmentAdapter.Item item : items) {
            i++;
            String cur_item = item.text.substring(0, 1);
            if (prev_item != null && !cur_item.equals(prev_item)) {
                Object[] array = {prev_item.toUpperCase(Locale.UK), last, i - 2};
                alphabet.add(array);
                last = i - 1;
            }
            prev_item = cur_item;
        }


        // Closes the final group, which no letter change inside the loop reaches; in the trace
        // above this adds {B, 2, 2}.
        if (prev_item != null) {
            Object[] array = {prev_item.toUpperCase(Locale.UK), last, i - 1};
            alphabet.add(array);
        }

    }

    /**
     * Display the index section of the crew list.
     */

    public void updateList() {

        LinearLayout indexLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_crew_members_index);

        indexLayout.removeAllViews();

        indexListSize = alphabet.size();

        if (indexListSize < 1)
            return;

        // limit the number of index letters to what fits in the index layout height
        int indexMaxSize = (int) Math.floor(indexLayout.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;

        if (tmpIndexListSize > 0) {
            // Integer division happens before widening to double: with 26 letters and room for 15,
            // halving gives 13 and delta 2, so letters 1, 3, ..., 25 are drawn, 13 in all.
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }

        TextView tmpTV;
        for (double i = 1; i <= indexListSize; i = i + delta) {

            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            String tmpLetter = tmpIndexItem[0].toString();

            tmpTV = new TextView(getContext());
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(15);
            // Weight 1 on each letter makes the letters share the strip height equally.
            tmpTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            indexLayout.addView(tmpTV);
        }

        sideIndexHeight = indexLayout.getHeight();


        indexLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // now you know coordinates of touch
                sideIndexX = event.getX();
                sideIndexY = event.getY();

                displayListItem();


                return false;
            }
        });

    }

    public void displayListItem() {

        LinearLayout index = (LinearLayout) rootView.findViewById(R.id.linear_layout_crew_members_index);

        sideIndexHeight = index.getHeight();

        // The strip is split into one band per alphabet entry, even when updateList drew only some
        // of them. E.g. a height of 520 with 26 entries gives 20 pixels per band, so a touch at y
        // = 130 picks entry 6 and scrolls to the first row of that letter.
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        // A touch at or below the bottom edge gives a position past the last entry and is ignored.
        if (itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);
            int subitemPosition = sections.get(indexItem[0]);
            lvCrewMembersList.setSelection(subitemPosition);
        }
    }

}
