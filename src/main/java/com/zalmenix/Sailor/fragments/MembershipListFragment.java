/*
 * Loads one club's members from the server, sorts them by last name and pairs the list with a
 * letter column that jumps to the first member under each letter. onCreateView wires the views and
 * a progress dialog, then getMembers sends the request. On success the response fills the shared
 * member list, sideIndex sorts it and records where each letter's run starts and ends, updateList
 * draws the letter column from that record, and the adapter is attached. A touch on the column
 * stores its position, and displayListItem turns the touch height into a list position. sideIndex
 * must run before updateList, because updateList only reads the alphabet and sections that
 * sideIndex builds.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.InflateException;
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

/**
 * Shows a club's members sorted by last name, with a tappable letter index beside the list. The
 * list and adapter are static, so all instances share them and each successful load replaces them.
 */
public class MembershipListFragment extends Fragment {
    /**
     * Coordinates of the last touch on the letter column, written by its touch listener. Only the
     * vertical one is read, by displayListItem.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    ListView lvMembershipList;
    int list_focus_flag = 0;
    View rootView;
    public static ArrayList<Member> membersRecordlist;
    TextView tvMembershipListTitle, tvMembershipActionbarTitle;
    RelativeLayout rlMembershipListNoRecord, rlMembershipListBack, rlMembershipActionbar;
    ClubDetail clubDetail;
    AsyncHttpClient client;
    JSONObject jsonobject;
    Preferences pre;
    /**
     * One entry per distinct initial, in sorted order: {upper-cased letter, first list position,
     * last list position}. It is cleared before each request and filled by sideIndex.
     */
    List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * Maps each initial to the list position of its first member, so that displayListItem can turn
     * a touched letter into a scroll target.
     */
    HashMap<String, Integer> sections = new HashMap<String, Integer>();
    /**
     * Height in pixels of the letter column. displayListItem reads it again on every touch rather
     * than relying on the value stored when the column was built.
     */
    private int sideIndexHeight;
    /**
     * Count of all alphabet entries, not just the drawn letters. displayListItem divides the
     * column height by this count.
     */
    int indexListSize;
    int list_focus,last_list_focus;
    LinearLayout llMembershipListAndIndex;
    public static MembershipFragmentAdapter adapter;
    ProgressDialog mProgressDialog;
    FirebaseAnalytics firebaseAnalytics;

    public MembershipListFragment() {
        setHasOptionsMenu(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getMembers reads this club's id for the request URL and, after an authentication
        // failure, for the preference key it removes.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // The instance and its fields survive activity re-creation, so an old rootView may still
        // sit in a former parent and is detached first.
        setRetainInstance(true);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragmentmembershiplist, container, false);
        } catch (InflateException e) {
        }
        //analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "MembershipListFragment", "MembershipListFragment");
        // setupViews must run before anything below uses the views it looks up.
        setupViews();
        addListeners();
        pre = new Preferences(getActivity());
        tvMembershipListTitle.setText(getString(R.string.members));
        client = new AsyncHttpClient();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        // getMembers shows the dialog configured just above, so the dialog has to be built first.
        getMembers();
        lvMembershipList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Past the first row, the in-list header bar is hidden and the title text is
                // filled in. At the top, the bar returns with an empty title.
                if (firstVisibleItem > 0) {
                    rlMembershipActionbar.setVisibility(View.GONE);
                    tvMembershipActionbarTitle.setText(getString(R.string.members));
                } else {
                    rlMembershipActionbar.setVisibility(View.VISIBLE);
                    tvMembershipActionbarTitle.setText("");
                }
            }
        });
        return rootView;
    }

    public void setupViews() {
        lvMembershipList = rootView.findViewById(R.id.list_view_membership_list);
        rlMembershipListNoRecord = rootView.findViewById(R.id.relative_layout_membership_list_no_record_found);
        rlMembershipListBack = rootView.findViewById(R.id.relative_layout_membership_list_back);
        tvMembershipListTitle = rootView.findViewById(R.id.text_view_membership_list_title);
        rlMembershipActionbar = rootView.findViewById(R.id.relative_layout_membership_actionbar);
        tvMembershipActionbarTitle = rootView.findViewById(R.id.text_view_membership_actionbar_title);
        llMembershipListAndIndex = rootView.findViewById(R.id.linear_layout_membership_list_and_index);
    }

    public void addListeners() {
        rlMembershipListBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    public void onDetach() {
        super.onDetach();
    }

    private void getMembers() {
        try {
            int clubId = clubDetail.getClubId();
            ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            String url = Common.constructMembersURL(getContext(), pre, clubId, 0, 0);
            // Clearing here stops letters from an earlier load from doubling up when sideIndex
            // appends the new ones.
            alphabet.clear();
            mProgressDialog.show();
            membersRecordlist = new ArrayList<>();
            serviceManager.makeJSONArrayRequest(url, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    mProgressDialog.dismiss();
                    if (membersRecordlist != null) {
                        membersRecordlist.clear();
                    }
                    try {
                        // An empty array shows the no-record panel and hides both the list and the
                        // letter column.
                        if (response.length() <= 0) {
                            rlMembershipListNoRecord.setVisibility(View.VISIBLE);
                            llMembershipListAndIndex.setVisibility(View.GONE);
                        } else {
                            if (response.length()>0) {
                                jsonobject = response.getJSONObject(0);
                                // The first element doubles as a status check. optInt gives 0 when
                                // Status is absent, so ordinary member records go on to be parsed.
                                // Status 1 reports an authentication failure and drops the
                                // preference stored under this club's id, and status 2 reports an
                                // authorization failure. Either way, nothing is listed.
                                int status=jsonobject.optInt("Status");
                                if(status==1||status==2){
                                    Common.Feedback feedback = Common.Feedback.AUTHORIZATION_FAILED;
                                    if(status==1){
                                        feedback = Common.Feedback.AUTHENTICATION_FAILED;
                                        int clubId = clubDetail.getClubId();
                                        pre.remove(String.valueOf(clubId));
                                    }
                                    // The feedback message gets the tab stored under selected_tab,
                                    // or 0 if none is stored.
                                    int tabPosition = pre.getInt("selected_tab", 0);
                                    Common.showFeedbackMessage(getActivity(), feedback, tabPosition);
                                    return;
                                }
                            }
                            for (int i = 0; i < response.length(); i++) {
                                jsonobject = response.getJSONObject(i);
                                Member data = new Member(jsonobject);
                                membersRecordlist.add(data);
                            }
                            // Order matters here. sideIndex sorts membersRecordlist in place and
                            // fills alphabet, the adapter is then given that sorted list, and
                            // updateList draws letters from alphabet.
                            sideIndex(response);
                            adapter = new MembershipFragmentAdapter(getActivity(), membersRecordlist, (AppCompatActivity) getActivity(), clubDetail); //passing the activity
                            updateList();
                            lvMembershipList.setAdapter(adapter);
                            //focus position fixed
                            if (list_focus_flag == 1) {
                                lvMembershipList.setSelection(list_focus);
                            } else {
                                lvMembershipList.setSelection(last_list_focus);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException in the loop skips sorting, the letter column and the
                        // adapter, so the list view keeps whatever it showed before.
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    // The dialog is not cancelable, so the failure path must dismiss it too, or it
                    // would stay over the screen.
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the shared member list, then walks the sorted last names once. For each initial it
     * records the first and last position in alphabet and the first position in sections. The
     * response is used only for its length, which equals the list size after getMembers has filled
     * the list.
     */
    public void sideIndex(final JSONArray response) {
        // Sorts by last name with only its first letter upper-cased, and breaks ties by first
        // name. Both compareTo calls are case-sensitive, so "van Dyk" sorts as "Van Dyk", after
        // "Baker". An empty last name is left as it is and sorts first.
        Collections.sort(membersRecordlist, new Comparator<Member>() {
            @Override
            public int compare(Member rs1, Member rs2) {
                String last_name1 = rs1.getLastName();
                String last_name_1 = last_name1.isEmpty() ? last_name1 : last_name1.substring(0, 1).toUpperCase() + last_name1.substring(1);
                String last_name2 = rs2.getLastName();
                String last_name_2 = last_name2.isEmpty() ? last_name2 : last_name2.substring(0, 1).toUpperCase() + last_name2.substring(1);
                String first_name1 = rs1.getFirstName();
                String first_name2 = rs2.getFirstName();
                if (!last_name_1.equals(last_name_2)) {
                    return last_name_1.compareTo(last_name_2);
                } else {
                    return first_name1.compareTo(first_name2);
                }
            }
        });
        List<MembershipFragmentAdapter.Item> items = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            String last_name = membersRecordlist.get(i).getLastName();
            // Titles get the same first-letter upper-casing as the comparator, so the initials
            // group in the sorted order.
            String last_name_ = last_name.isEmpty() ? last_name : last_name.substring(0, 1).toUpperCase() + last_name.substring(1);
            titles.add(last_name_);
        }
        String previousLetter = null;
        int index = 0;
        int tempIndex1 = 0;
        for (String title : titles) {
            String initial = title.isEmpty() ? title : title.substring(0, 1);
            // A new initial closes the previous letter's run. For Adams, Allen, Baker, reaching
            // Baker gives items.size() - 1 = 1, so {A, 0, 1} is stored and the next run starts at
            // 2.
            if (previousLetter != null && !initial.equals(previousLetter)) {
                tempIndex1 = items.size() - 1;
                Object[] obj = {previousLetter.toUpperCase(Locale.UK), index, tempIndex1};
                index = tempIndex1 + 1;
                alphabet.add(obj);
            }
            // Only the first title of each run sets its section, so in that example A maps to 0
            // and B maps to 2.
            if (!initial.equals(previousLetter)) {
                sections.put(initial, index);
            }
            items.add(new MembershipFragmentAdapter.Item(title));
            previousLetter = initial;
        }
        // The loop closes a run only when a different initial follows, so the final letter is
        // stored here. With no members, previousLetter stays null and nothing is added.
        if (previousLetter != null) {
            Object[] obj = {previousLetter.toUpperCase(Locale.UK), index, items.size() - 1};
            alphabet.add(obj);
        }
    }

    /**
     * Rebuilds the letter column from alphabet and attaches the touch listener. With no entries,
     * the column is left empty and gets no listener.
     */
    public void updateList() { // alphabets
        LinearLayout lr = rootView.findViewById(R.id.linear_layout_index);
        lr.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }
        // Allows one letter per 20 pixels of column height, using integer division. A column that
        // has not been laid out yet has height 0.
        int indexMaxSize = (int) Math.floor(lr.getHeight() / 20);
        // halve the number of shown letters until they fit into the index height
        int shownIndexSize = indexListSize;
        while (shownIndexSize > indexMaxSize) {
            shownIndexSize = shownIndexSize / 2;
        }
        double delta;
        if (shownIndexSize == 0) {
            delta = 1;
        } else {
            // delta is the integer ratio of entries to shown letters, stored as a double. For
            // example, 26 entries in a 300-pixel column give a maximum of 15; halving gives 13,
            // delta is 2, and i = 1, 3, ..., 25 draws 13 letters. A zero shownIndexSize, which
            // comes from a height under 20 pixels, draws every letter with delta 1.
            delta = indexListSize / shownIndexSize;
        }
        for (double i = 1; i <= indexListSize; i = i + delta) {
            // i counts from 1, so i - 1 is the alphabet index.
            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            String tmpLetter = tmpIndexItem[0].toString();
            TextView tvi = new TextView(getContext());
            tvi.setText(tmpLetter);
            tvi.setGravity(Gravity.CENTER);
            tvi.setTextSize(15);
            // A weight of 1.0 shares the column height equally among the drawn letters.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tvi.setLayoutParams(params);
            lr.addView(tvi);
        }
        sideIndexHeight = lr.getHeight();
        // Each touch stores its coordinates and jumps the list at once. Returning false leaves the
        // event unconsumed.
        lr.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                displayListItem();
                return false;
            }
        });
    }

    /**
     * Maps the last touch height to an alphabet entry by splitting the column evenly over all
     * entries, including ones not drawn. It then scrolls to that letter's first member, found
     * through sections.
     */
    public void displayListItem() {
        LinearLayout lr = rootView.findViewById(R.id.linear_layout_index);
        // With a 520-pixel column and 26 entries, each entry gets 20 pixels, so a touch at y = 250
        // gives position 12, the thirteenth letter.
        sideIndexHeight = lr.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        // get the item (we can do it since we know item index)
        if (itemPosition < alphabet.size()) {
            // The guard above ignores touches whose slice falls beyond the last entry.
            Object[] indexItem = alphabet.get(itemPosition);
            int listPosition = sections.get(indexItem[0]);
            lvMembershipList.setSelection(listPosition);
        }
    }
}
