/*
 * Lets the user pick one entry from one of three lists, chosen by the "list_number" argument:
 * divisions of a club (0), boat classes in the stored division (1), or sail number and skipper
 * rows of the stored class (2). show_list sets the title and hint and starts the matching api
 * method. That method fetches a JSON array from the club's c400 endpoint, wraps each row in a
 * model, and hands the list to an adapter that the search box filters. A tap writes the choice
 * into Preferences and pops back. The choices chain: list 0 stores divisionid, which lists 1 and 2
 * put in their query, and list 1 stores classId, which list 2 filters on. Picking at a higher
 * level clears the keys of the lower levels.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.BoatAdapter;
import com.zalmenix.Sailor.adapter.DivisionAdapter;
import com.zalmenix.Sailor.adapter.SkipperSailnoAdapter;
import com.zalmenix.Sailor.model.Boat;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.SignOnOffDivision;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBoatListFragment extends Fragment {
    /**
     * Static, so it holds whichever view was inflated last. setupView and the api callbacks reach
     * views only through it, so it must be set before either runs.
     */
    public static View rootView;

    RelativeLayout rlSelectBoatListFragmentBack, rlSelectBoatListFragmentNointernet,rlSelectBoatListFragmentNoRecord;
    LinearLayout llSelectBoatListFragmentFullScreen, llSelectBoatListFragmentSearch;
    TextView tvSelectBoatListFragmentActionbarTitle, tvSelectBoatListFragmentCancel;
    ListView lvSelectBoatListFragment;
    SearchView svSelectBoatListFragment;

    Preferences pre;
    ClubDetail clubDetail;

    /**
     * 0 selects the division list, 1 the class list and 2 the sail number and skipper list.
     * show_list and both search handlers branch on it.
     */
    int listNo;

    //Loading Dialog
    ProgressDialog mProgressDialog;

    ArrayList<SignOnOffDivision> divisionList;
    DivisionAdapter divisionAdapter;

    /**
     * Holds the row being parsed; it is overwritten on each pass of the division loop.
     */
    JSONObject divisionjsonobject;

    ArrayList<Boat> classList;
    ArrayList<Boat> filteredClassList;
    BoatAdapter boatAdapter;

    /**
     * Shared by apiClass and apiSailSkipper for the row being parsed. filteredClassjsonobject does
     * the same job for the deduplicated class rows.
     */
    JSONObject classjsonobject;
    JSONObject filteredClassjsonobject;

    ArrayList<Boat> skipperList;
    SkipperSailnoAdapter skipperAdapter;

    //For Check Internet
    Connectivity connectivity;
    Boolean isInternetPresent = false;

    FirebaseAnalytics firebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because setupView finds every view through rootView.
        rootView = inflater.inflate(R.layout.fragmentselectboatlist, container, false);

        //Fetching Data From Arguments
        clubDetail = (ClubDetail)this.getArguments().getSerializable("club_detail");

        //SharedPreferences
        pre = new Preferences(getContext());

        //Firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The fragment's context is its host activity here, which is why the cast to Activity
        // works.
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "SelectBoatListFragment", "SelectBoatListFragment");

        //Loading Dialog
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        //For Array List Initialization
        divisionList = new ArrayList<>();
        classList = new ArrayList<>();
        filteredClassList = new ArrayList<>();
        skipperList = new ArrayList<>();

        //View Initialization Method
        setupView();

        //Getting List Number From Previous Fragment To Get Respective List
        listNo = this.getArguments().getInt("list_number");

        svSelectBoatListFragment.setGravity(Gravity.BOTTOM);//align this to bottom of the layout
        svSelectBoatListFragment.clearFocus();
        // make the search plate background transparent
        int searchPlateId = svSelectBoatListFragment.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        // getIdentifier returns 0 when no resource has that name, and findViewById then finds
        // nothing, which is why the null check follows.
        View searchPlate = svSelectBoatListFragment.findViewById(searchPlateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        //Click Listener On Back Button
        backPressed();

        //Internet Checking
        isInternetPresent = Connectivity.isConnected(getActivity());
        // Online path: show the list area and hide the no-internet and no-record panels.
        if (isInternetPresent) {
            llSelectBoatListFragmentFullScreen.setVisibility(View.VISIBLE);
            rlSelectBoatListFragmentNointernet.setVisibility(View.GONE);
            rlSelectBoatListFragmentNoRecord.setVisibility(View.GONE);

            // The dialog is not cancelable and is dismissed when the list request answers.
            mProgressDialog.show();
            // The search and cancel listeners are attached only on this path, so the offline
            // screen has no search handling.
            show_list();
            textListener();
            clickListener();
        } else {
            llSelectBoatListFragmentFullScreen.setVisibility(View.GONE);
            rlSelectBoatListFragmentNointernet.setVisibility(View.VISIBLE);
            rlSelectBoatListFragmentNoRecord.setVisibility(View.GONE);

            // reload the fragment on tap
            rlSelectBoatListFragmentNointernet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Detaching and reattaching the same fragment runs onCreateView again, which
                    // re-checks connectivity and starts the request if the device is back online.
                    fragmentTransaction.detach(SelectBoatListFragment.this).attach(SelectBoatListFragment.this).commit();
                }
            });
        }
        return rootView;
    }

    /**
     * Binds the view fields from rootView. It must run after inflation and before any method that
     * touches these views.
     */
    public void setupView()
    {
        rlSelectBoatListFragmentBack = (RelativeLayout)rootView.findViewById(R.id.relative_layout_select_boat_list_fragment_back);
        llSelectBoatListFragmentFullScreen = (LinearLayout)rootView.findViewById(R.id.linear_layout_select_boat_list_fragment_full_screen);
        rlSelectBoatListFragmentNointernet = (RelativeLayout)rootView.findViewById(R.id.relative_layout_select_boat_list_fragment_nointernet);
        rlSelectBoatListFragmentNoRecord = (RelativeLayout)rootView.findViewById(R.id.relative_layout_select_boat_list_fragment_no_record);
        tvSelectBoatListFragmentActionbarTitle = (TextView)rootView.findViewById(R.id.text_view_select_boat_list_fragment_actionbar_title);
        lvSelectBoatListFragment = (ListView)rootView.findViewById(R.id.list_view_select_boat_list_fragment);
        svSelectBoatListFragment = (SearchView)rootView.findViewById(R.id.search_view_select_boat_list_fragment);
        tvSelectBoatListFragmentCancel = (TextView)rootView.findViewById(R.id.text_view_select_boat_list_fragment_cancel);
        llSelectBoatListFragmentSearch = (LinearLayout)rootView.findViewById(R.id.linear_layout_select_boat_list_fragment_search);
    }

    /**
     * Wires the back row to the activity's own back handling, the same call a row tap uses after
     * saving a choice.
     */
    public void backPressed()
    {
        rlSelectBoatListFragmentBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Cancel clears the query without submitting it. The empty query reaches onQueryTextChange,
     * which makes the list visible again. show_list then re-fetches the list and builds a new
     * adapter. The progress dialog is not shown for this request, but the callbacks still dismiss
     * it.
     */
    public void clickListener()
    {
        tvSelectBoatListFragmentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                svSelectBoatListFragment.setQuery("",false);
                svSelectBoatListFragment.clearFocus();
                show_list();
            }
        });
    }

    /**
     * A query of at least 3 characters makes the list visible and filters the adapter that belongs
     * to listNo. A shorter non-empty query hides the list with INVISIBLE, which keeps its layout
     * space. For example, "ab" hides the list and "abc" shows it filtered.
     */
    public void textListener()
    {
        svSelectBoatListFragment.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Unlike the change handler, this one calls the adapter without a null check, so
                // it depends on the request having already returned and built the adapter.
                if (newText.length() >= 3 ) {
                    if(lvSelectBoatListFragment.getVisibility() == View.INVISIBLE)
                    {
                        lvSelectBoatListFragment.setVisibility(View.VISIBLE);
                    }

                    if (listNo == 0) {
                        divisionAdapter.getFilter().filter(newText);
                    } else if (listNo == 2) {
                        skipperAdapter.getFilter().filter(newText);
                    } else {
                        // Used for listNo 1 and for any value other than 0 and 2.
                        boatAdapter.getFilter().filter(newText);
                    }

                }
                else {

                    if(lvSelectBoatListFragment.getVisibility() == View.VISIBLE)
                    {
                        lvSelectBoatListFragment.setVisibility(View.INVISIBLE);
                    }
                }
                return true;
            }

            // Works like submit, with one difference: an empty query makes the list visible again,
            // which is how clearing the box restores it.
            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.length() >= 3 ) {
                    if(lvSelectBoatListFragment.getVisibility() == View.INVISIBLE)
                    {
                        lvSelectBoatListFragment.setVisibility(View.VISIBLE);
                    }

                    if (listNo == 0) {
                        // getFilter is checked before use, and the checks are written per list.
                        if(divisionAdapter.getFilter() != null)
                        {
                            divisionAdapter.getFilter().filter(newText);
                        }
                    } else if (listNo == 2) {
                        if(skipperAdapter.getFilter() != null) {
                            skipperAdapter.getFilter().filter(newText);
                        }
                    } else {
                        if(boatAdapter.getFilter() != null) {
                            boatAdapter.getFilter().filter(newText);
                        }
                    }

                }
                else if(newText.length() == 0)
                {
                    if(lvSelectBoatListFragment.getVisibility() == View.INVISIBLE)
                    {
                        lvSelectBoatListFragment.setVisibility(View.VISIBLE);
                    }
                }
                else {

                    if(lvSelectBoatListFragment.getVisibility() == View.VISIBLE)
                    {
                        lvSelectBoatListFragment.setVisibility(View.INVISIBLE);
                    }
                }
                return true;
            }
        });
    }

    /**
     * The three ifs are exclusive because listNo holds a single value. The search row is made
     * visible before the request starts.
     */
    public void show_list()
    {
        llSelectBoatListFragmentSearch.setVisibility(View.VISIBLE);
        if(listNo == 0)
        {
            tvSelectBoatListFragmentActionbarTitle.setText(getText(R.string.select_division));
            svSelectBoatListFragment.setQueryHint(getString(R.string.division_));
            apiDivision();
        }
        if(listNo == 1)
        {
            tvSelectBoatListFragmentActionbarTitle.setText(getText(R.string.select_class));
            svSelectBoatListFragment.setQueryHint(getString(R.string.classname));
            apiClass();
        }
        if(listNo == 2)
        {
            tvSelectBoatListFragmentActionbarTitle.setText(getText(R.string.select_sail_no_skipper));
            svSelectBoatListFragment.setQueryHint(getString(R.string.sail_no_skipper_));
            apiSailSkipper();
        }
    }

    /**
     * Clears divisionList first, so a re-fetch from the cancel button does not append a second
     * copy. The URL is the server URL plus /api/c400/ plus the club id, with no query string.
     */
    public void apiDivision()
    {
        divisionList.clear();
        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c400/" + clubDetail.getClubId(), new ServiceManager.JSONRequestListener() {
            public void onSuccess(int statuscode, Header[] headers, JSONArray arrayRet) {
                // Dismissed as soon as the response arrives, before parsing, so a JSON error still
                // leaves the screen usable.
                mProgressDialog.dismiss();
                try {
                    // An empty array replaces the whole list area with the no-record panel.
                    if (arrayRet.length() >= 1) {

                        for (int i = 0; i < arrayRet.length(); i++) {
                            divisionjsonobject = arrayRet.getJSONObject(i);
                            SignOnOffDivision divisionModel = new SignOnOffDivision(divisionjsonobject);
                            divisionList.add(divisionModel);
                        }

                        // A new adapter is built for each response. The search handlers pick it up
                        // through the field.
                        divisionAdapter = new DivisionAdapter(getActivity(), divisionList);
                        lvSelectBoatListFragment.setAdapter(divisionAdapter);
                        lvSelectBoatListFragment.requestLayout();
                        lvSelectBoatListFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                // The tapped row is read from the adapter's division_item_array at
                                // the click position.
                                pre.putString("divisionid", divisionAdapter.division_item_array.get(position).getDivisionId());
                                pre.putString("divisionName", divisionAdapter.division_item_array.get(position).getDivisionName());

                                // A new division makes the stored class and skipper choices stale,
                                // so those keys are reset to null.
                                pre.putString("classId", null);
                                pre.putString("className", null);

                                pre.putString("sailNo", null);
                                pre.putString("skipperId", null);
                                pre.putString("skipperFirstName", null);
                                pre.putString("skipperLastName", null);
                                pre.putString("boatId", null);
                                // Returns to the previous screen, which can read the choices just
                                // saved in Preferences.
                                getActivity().onBackPressed();
                            }
                        });

                    } else {
                        llSelectBoatListFragmentFullScreen.setVisibility(View.GONE);
                        rlSelectBoatListFragmentNointernet.setVisibility(View.GONE);
                        rlSelectBoatListFragmentNoRecord.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the dialog is dismissed and a toast is shown. The list keeps what it had,
            // which is nothing on the first load.
            public void onFailure(int statuscode, Header[] headers, Throwable throwable, JSONArray arrayRet) {
                mProgressDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Same endpoint as the division list, plus the divisionid saved by list 0. The response holds
     * rows for boats, and several rows can share a class, so the rows are deduplicated by class id
     * before display.
     */
    public void apiClass()
    {
        classList.clear();
        filteredClassList.clear();

        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c400/" + clubDetail.getClubId() + "?divisionid="+pre.getString("divisionid"), new ServiceManager.JSONRequestListener() {
            public void onSuccess(int statuscode, Header[] headers, JSONArray arrayRet) {
                mProgressDialog.dismiss();

                // one index per distinct class id
                HashMap<String, String> hashMap = new HashMap();

                try {
                    if (arrayRet.length() >= 1) {
                        for (int i = 0; i < arrayRet.length(); i++) {
                            classjsonobject = arrayRet.getJSONObject(i);
                            Boat boat = new Boat(classjsonobject);
                            // put overwrites earlier values, so the last row index for each class
                            // id wins. With rows 0 and 2 in class A and row 1 in class B, the map
                            // ends as {A:"2", B:"1"}.
                            hashMap.put(boat.getClassId(), String.valueOf(i));
                            // classList keeps every row. Only filteredClassList reaches the
                            // adapter.
                            classList.add(boat);
                        }

                        // The indices come from distinct loop positions, so the set holds exactly
                        // one entry per class. Its iteration order is arbitrary, which the
                        // alphabetical sort below corrects.
                        Set<String> s = new HashSet<String>();
                        s.addAll(hashMap.values());
                        Iterator it = s.iterator();
                        for (int i = 0; i < s.size(); i++) {
                            // The index is stored as a string, so it is parsed back before its row
                            // is re-read and wrapped in a new Boat.
                            int position = Integer.parseInt((String) it.next());

                            filteredClassjsonobject = arrayRet.getJSONObject(position);
                            Boat boat = new Boat(filteredClassjsonobject);
                            filteredClassList.add(boat);
                        }

                        boatAdapter = new BoatAdapter(getActivity(), filteredClassList,1);
                        boatAdapter.sortAlphaAscending();
                        lvSelectBoatListFragment.setAdapter(boatAdapter);
                        lvSelectBoatListFragment.requestLayout();
                        lvSelectBoatListFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {

                                // Stores the tapped class and clears the sail number, skipper and
                                // boat keys, which depend on the class.
                                pre.putString("classId", boatAdapter.boatArrayList.get(position).getClassId());
                                pre.putString("className", boatAdapter.boatArrayList.get(position).getClassName());

                                pre.putString("sailNo",null);
                                pre.putString("skipperId", null);
                                pre.putString("skipperFirstName", null);
                                pre.putString("skipperLastName", null);
                                pre.putString("boatId", null);

                                getActivity().onBackPressed();
                            }
                        });
                    } else {
                        llSelectBoatListFragmentFullScreen.setVisibility(View.GONE);
                        rlSelectBoatListFragmentNointernet.setVisibility(View.GONE);
                        rlSelectBoatListFragmentNoRecord.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statuscode, Header[] headers, Throwable throwable, JSONArray arrayRet) {
                mProgressDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Requests the same URL as the class list, then keeps only the rows whose "ClassId" equals the
     * classId saved when a class was picked. The divisionid and classId from earlier picks must
     * already be in Preferences.
     */
    public void apiSailSkipper()
    {
        skipperList.clear();

        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c400/" + clubDetail.getClubId() + "?divisionid="+pre.getString("divisionid"), new ServiceManager.JSONRequestListener() {
            public void onSuccess(int statuscode, Header[] headers, JSONArray arrayRet) {
                mProgressDialog.dismiss();

                try {
                    // This check is on the raw array, not on the matches. A division that has rows
                    // but none in the stored class therefore shows an empty list instead of the
                    // no-record panel.
                    if (arrayRet.length() >= 1) {

                        for (int i = 0; i < arrayRet.length(); i++) {
                            classjsonobject = arrayRet.getJSONObject(i);
                            if(pre.getString("classId").equals(classjsonobject.getString("ClassId"))) {
                                Boat boat = new Boat(classjsonobject);
                                skipperList.add(boat);
                            }
                        }

                        skipperAdapter = new SkipperSailnoAdapter(getActivity(), skipperList);
                        // The matching rows are sorted by name before display.
                        skipperAdapter.sortNameAesc();
                        lvSelectBoatListFragment.setAdapter(skipperAdapter);
                        lvSelectBoatListFragment.requestLayout();
                        lvSelectBoatListFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                // Saves the sail number, the skipper's id and names, and the boat
                                // id of the tapped row, read from the adapter's boatArrayList at
                                // the click position.
                                pre.putString("sailNo", skipperAdapter.boatArrayList.get(position).getSailNo());
                                pre.putString("skipperId", skipperAdapter.boatArrayList.get(position).getSkipperId());
                                pre.putString("skipperFirstName", skipperAdapter.boatArrayList.get(position).getSkipperFirstName());
                                pre.putString("skipperLastName", skipperAdapter.boatArrayList.get(position).getSkipperLastName());
                                pre.putString("boatId", skipperAdapter.boatArrayList.get(position).getBoatId());
                                getActivity().onBackPressed();
                            }
                        });

                    } else {
                        llSelectBoatListFragmentFullScreen.setVisibility(View.GONE);
                        rlSelectBoatListFragmentNointernet.setVisibility(View.GONE);
                        rlSelectBoatListFragmentNoRecord.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Same failure handling as the other lists: the dialog is dismissed and the retry
            // message is shown as a long toast.
            public void onFailure(int statuscode, Header[] headers, Throwable throwable, JSONArray arrayRet) {
                mProgressDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
            }
        });
    }
}
