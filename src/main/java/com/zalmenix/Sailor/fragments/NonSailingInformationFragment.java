/*
 * Shows either the extra-information entries this device already made for the current session or a
 * form to add a new one, and posts a filled form. When the device is online, onCreateView calls
 * getNonSailingSessionUid, which loads this device's earlier entries; if there are none, it calls
 * getSession to load the field definitions into the add list. The post button runs validateFields,
 * which checks mandatory fields and builds jsonArray from the adapter values. It then fetches the
 * club's sessions to refresh the stored "isAuthenticate" flag, and either opens SignOnBoatFragment
 * or calls postWithoutAuth. State is shared through the Preferences keys "sessionId", "infoId",
 * "userName", "isAuthenticate" and "boatSigninPhoneNumber", and through a per-club
 * SharedPreferences file.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.NonSailingSessionDetailAddAdapter;
import com.zalmenix.Sailor.adapter.NonSailingSessionDetailGetAdapter;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.NonSailingSession;
import com.zalmenix.Sailor.model.SessionDetail;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment is used to show Non sailing information details.
 */

public class NonSailingInformationFragment extends Fragment {

    /**
     * Read from the "club_detail" argument; its club id goes into the request URLs and into the
     * per-club preferences file name, e.g. "Clubid_7" for club 7.
     */
    ClubDetail clubDetail;
    FirebaseAnalytics firebaseAnalytics;

    Connectivity connectivity;
    /**
     * Set once in onCreateView; when it is false no request is made and clickListener is never
     * called, so the post, cancel and new-session views and the list items get no handlers.
     */
    Boolean isInternetPresent = false;

    Preferences pre;

    ListView lvNonSailingInformationFragmentAdd, lvNonSailingInformationFragmentGet;
    LinearLayout llNonSailingInformationFragmentPost, llNonSailingInformationFragmentCancel, llNonSailingInformationFragmentGet, llNonSailingInformationFragmentAdd, llNonSailingInformationFragmentNewSession;
    /**
     * Being static, each new inflation replaces it for every instance; setupView reads all views
     * from it, so setupView must run after the inflate call.
     */
    public static View rootView;

    NonSailingSessionDetailAddAdapter adapter;
    NonSailingSessionDetailGetAdapter getAdapter;

    /**
     * Field definitions from getSession, index-aligned with adapter.getValues(): validateFields
     * pairs element i of both lists.
     */
    ArrayList<SessionDetail> sessionDetailList;
    /**
     * Earlier entries from getNonSailingSessionUid, shown through getAdapter in the "get" list.
     */
    ArrayList<NonSailingSession> nonSailingSessionDetailList;
    JSONObject sessionDetailjsonobjectAdd;
    JSONObject sessionDetailjsonobjectGet;

    ProgressDialog mProgressDialog;

    TextView tvNonSailingInformationFragmentTitle;
    RelativeLayout rlNonSailingInformationFragmentBack;

    /**
     * Built by validateFields and read later by the delayed runnable and by postWithoutAuth, so
     * the array a post sends is the one built by the most recent press.
     */
    JSONArray jsonArray;
    JSONObject jsonobject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragmentnonsailinginformation, container, false);
        pre = new Preferences(getActivity());
        // The fragment must be created with arguments that hold a ClubDetail under "club_detail";
        // without arguments this line throws.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "NonSailingInformationFragment", "NonSailingInformationFragment");

        // Initialize progress
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so only dismissProgress closes it: from the request callbacks or before
        // opening SignOnBoatFragment.
        mProgressDialog.setCancelable(false);

        sessionDetailList = new ArrayList<SessionDetail>();
        nonSailingSessionDetailList = new ArrayList<>();

        // setupView must come before backPressed and clickListener, which attach listeners to the
        // view fields it fills.
        setupView();
        backPressed();

        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {
            // Both panels stay hidden until the first response decides which one to show.
            llNonSailingInformationFragmentAdd.setVisibility(View.GONE);
            llNonSailingInformationFragmentGet.setVisibility(View.GONE);
            mProgressDialog.show();
            getNonSailingSessionUid();
            clickListener();
        }
        return rootView;
    }

    /**
     * Get all session details using SessionId
     */
    public void getSession() {
        // Cleared at request time so that each call, from first load, Cancel or New session,
        // rebuilds the list instead of appending to it.
        sessionDetailList.clear();
        // For a stored session id of 12 this is the server URL plus "/api/c401?sessionid=12".
        String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c401?sessionid=" + pre.getString("sessionId");
        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(url, new ServiceManager.JSONRequestListener() {
            public void onSuccess(int statusCode, Header[] headers, JSONArray Jsonarray) {
                // The response can arrive after the fragment is detached, when getActivity() and
                // getText() are no longer usable, so it is dropped.
                if (!isAdded()) return;
                dismissProgress();
                try {

                    // An empty array leaves panels and title unchanged; on a first load with no
                    // earlier entries that means both panels stay hidden.
                    if (Jsonarray.length() >= 1) {
                        llNonSailingInformationFragmentAdd.setVisibility(View.VISIBLE);
                        llNonSailingInformationFragmentGet.setVisibility(View.GONE);
                        for (int i = 0; i < Jsonarray.length(); i++) {
                            sessionDetailjsonobjectAdd = Jsonarray.getJSONObject(i);
                            SessionDetail sessionData = new SessionDetail(sessionDetailjsonobjectAdd);
                            sessionDetailList.add(sessionData);
                        }

                        // A new adapter is made on each load; validateFields reads its getValues()
                        // by the same index as sessionDetailList.
                        adapter = new NonSailingSessionDetailAddAdapter(getActivity(), sessionDetailList);
                        lvNonSailingInformationFragmentAdd.setAdapter(adapter);

                        // The new-session button is hidden while the form is showing and shown
                        // again only with the list of earlier entries.
                        llNonSailingInformationFragmentNewSession.setVisibility(View.GONE);
                        tvNonSailingInformationFragmentTitle.setText(getText(R.string.enter_information));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray jsonArray) {
            }
        });
    }

    /**
     * Get previous non sailing entries of a session for this device
     */
    public void getNonSailingSessionUid() {
        nonSailingSessionDetailList.clear();
        // Scoped by club id, session id and this device's Firebase instance token as uid, e.g.
        // "/api/c401/7?sessionid=12&uid=" plus the token, so only entries made from this device
        // come back.
        String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c401/" + Integer.toString(clubDetail.getClubId()) + "?sessionid=" + pre.getString("sessionId") + "&uid=" + FirebaseInstanceId.getInstance().getToken();
        ServiceManager.getInstance(getContext()).makeJSONArrayRequest(url, new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
                if (!isAdded()) return;

                // A non-empty result shows the earlier entries; an empty one hands off to
                // getSession, which shows the form once fields arrive.
                if (jsonArray.length() > 0) {
                    llNonSailingInformationFragmentAdd.setVisibility(View.GONE);
                    llNonSailingInformationFragmentGet.setVisibility(View.VISIBLE);
                } else {
                    getSession();
                }
                // Runs in both branches, so while getSession is still in flight no dialog is
                // shown.
                dismissProgress();
                try {
                    if (jsonArray.length() >= 1) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            sessionDetailjsonobjectGet = jsonArray.getJSONObject(i);
                            NonSailingSession nonSailingSession = new NonSailingSession(sessionDetailjsonobjectGet);
                            nonSailingSessionDetailList.add(nonSailingSession);
                        }

                        getAdapter = new NonSailingSessionDetailGetAdapter(getActivity(), nonSailingSessionDetailList);
                        lvNonSailingInformationFragmentGet.setAdapter(getAdapter);

                        // Lets the user switch from the earlier entries to a blank form; the click
                        // reloads fields through getSession.
                        llNonSailingInformationFragmentNewSession.setVisibility(View.VISIBLE);
                        tvNonSailingInformationFragmentTitle.setText(getText(R.string.information));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                // On failure both panels stay hidden and only the toast is shown.
                dismissProgress();
                Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Initiate all views
     */
    public void setupView() {

        lvNonSailingInformationFragmentAdd = rootView.findViewById(R.id.list_view_non_sailing_information_fragment_add);
        lvNonSailingInformationFragmentGet = rootView.findViewById(R.id.list_view_non_sailing_information_fragment_get);
        llNonSailingInformationFragmentPost = rootView.findViewById(R.id.linear_layout_non_sailing_information_fragment_post);
        llNonSailingInformationFragmentCancel = rootView.findViewById(R.id.linear_layout_non_sailing_information_fragment_cancel);
        llNonSailingInformationFragmentGet = rootView.findViewById(R.id.linear_layout_non_sailing_information_fragment_get);
        llNonSailingInformationFragmentAdd = rootView.findViewById(R.id.linear_layout_non_sailing_information_fragment_add);
        llNonSailingInformationFragmentNewSession = rootView.findViewById(R.id.linear_layout_non_sailing_information_fragment_new_session);
        tvNonSailingInformationFragmentTitle = rootView.findViewById(R.id.text_view_non_sailing_information_fragment_title);
        rlNonSailingInformationFragmentBack = rootView.findViewById(R.id.relative_layout_non_sailing_information_fragment_back);
    }

    /**
     * Listener for all views
     */
    public void clickListener() {

        // Cancel and New session both reload the field definitions; getSession switches to the
        // form only when the server returns at least one field.
        llNonSailingInformationFragmentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSession();
            }
        });

        llNonSailingInformationFragmentNewSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSession();
            }
        });

        llNonSailingInformationFragmentPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned Boolean is ignored; validateFields itself shows the error dialog or
                // starts the post.
                validateFields();
            }
        });

        lvNonSailingInformationFragmentGet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes to the per-club file the same two keys a successful post writes:
                // "<infoId>_<clubId>" and "previous_infoId_session_<sessionId>_<clubId>", both
                // holding the infoId, so choosing an old entry marks it as the session's previous
                // entry just as posting a new one would.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Clubid_" + Integer.toString(clubDetail.getClubId()), Context.MODE_PRIVATE).edit();
                String value = getAdapter.nonSailingSessionDetailedList.get(position).getInfoId();
                editor.putString(value + "_" + clubDetail.getClubId(), value);
                editor.putString("previous_infoId_session_" + pre.getString("sessionId") + "_" + clubDetail.getClubId(), value);
                // commit() writes synchronously, so the values are stored before the back
                // navigation below.
                editor.commit();

                // Update infoId of currently selected non sailing session info
                pre.putString("infoId", getAdapter.nonSailingSessionDetailedList.get(position).getInfoId());
                ArrayList<HashMap<String, String>> arrayList;
                // Only the "UserEntry" of the first field entry is stored as "userName"; when the
                // list is null the previous "userName" is kept.
                arrayList = getAdapter.nonSailingSessionDetailedList.get(position).getSessionFieldEntries();
                if (arrayList != null) {
                    // Update User Name field value
                    pre.putString("userName", arrayList.get(0).get("UserEntry"));
                }

                // Selecting an entry returns straight to the previous screen.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Back Button click listener
     */
    public void backPressed() {
        rlNonSailingInformationFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Used to validate all entry field for null value check
     */
    private Boolean validateFields() {
        Boolean isValid = true;
        String errorFields = "";
        // With no loaded fields nothing is checked or posted and true is returned.
        if (sessionDetailList.size() > 0) {

            // Check for null or empty for all mandatory fields
            for (int i = 0; i < sessionDetailList.size(); i++) {
                SessionDetail sessionDetail = sessionDetailList.get(i);
                // The flag is compared as the string "true"; any other value, null included, makes
                // the field optional.
                if ("true".equals(sessionDetail.getIsMandatory())) {
                    // A null value or an empty string counts as missing; whitespace counts as
                    // filled.
                    if (adapter.getValues().get(i) == null || adapter.getValues().get(i).toString().length() == 0) {
                        // For empty mandatory fields "Name" and "Boat" this builds the
                        // please_enter text plus " Name", then appends ", Boat", and the next
                        // block adds the closing period.
                        errorFields = errorFields.length() > 0 ? errorFields + ", " + sessionDetail.getDisplayName() : getString(R.string.please_enter) + " " + sessionDetail.getDisplayName();
                        isValid = false;
                    }
                }

            }
            if (isValid == false) {
                errorFields = errorFields + ".";
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(errorFields);
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog leaves the form and its values as they were.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {

                // Make JsonArray object to create request
                jsonArray = new JSONArray();
                try {
                    if (sessionDetailList.size() > 0) {
                        for (int i = 0; i < sessionDetailList.size(); i++) {
                            // Each element carries the field's "SessionFieldId" and, only when the
                            // value is non-null, its "UserEntry"; an empty optional value is still
                            // sent as an empty string.
                            JSONObject sessionJson = new JSONObject();
                            SessionDetail sessionDetail = sessionDetailList.get(i);
                            sessionJson.put("SessionFieldId", adapter.sessionDetailList.get(i).getSessionFieldId());

                            if (adapter.getValues().get(i) != null) {
                                sessionJson.put("UserEntry", adapter.getValues().get(i));
                            }
                            jsonArray.put(sessionJson);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Fetches all sessions of the club so the current session's "isAuthenticate" flag
                // is refreshed before choosing how to post.
                String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c400/GetSessions/" + clubDetail.getClubId();
                ServiceManager.getInstance(getContext()).makeJSONArrayRequest(url, new ServiceManager.JSONRequestListener() {
                    public void onSuccess(int statusCode, Header[] headers, JSONArray Jsonarray) {
                        if (!isAdded()) return;
                        // The dialog is shown only once this list arrives, and is closed by
                        // postWithoutAuth's callbacks or before opening SignOnBoatFragment.
                        mProgressDialog.show();
                        for (int i = 0; i < Jsonarray.length(); i++) {
                            try {
                                // Get session JSONObject
                                jsonobject = Jsonarray.getJSONObject(i);
                                // Only the entry whose "SessionId" matches the stored one writes
                                // the flag; if none matches, the earlier stored value is used.
                                if (jsonobject.optString("SessionId").equals(pre.getString("sessionId"))) {
                                    pre.putString("isAuthenticate", jsonobject.optString("IsAuthenticate"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // This check runs 500 ms after the GetSessions response has written
                        // "isAuthenticate", so it reads the session's current flag.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // "true" with no stored phone number opens SignOnBoatFragment;
                                // "true" with a number posts in mode 1 with that number; any other
                                // flag posts in mode 0 without one.
                                if (pre.getString("isAuthenticate").equals("true")) {
                                    if (pre.getString("boatSigninPhoneNumber").length() == 0) {
                                        dismissProgress();
                                        Bundle bundle = new Bundle();
                                        Fragment fragmentSignOnBoat = new SignOnBoatFragment();
                                        bundle.putSerializable("club_detail", clubDetail);
                                        // The built form is handed over as a JSON string, with
                                        // "postnonsailing" set to 1, for SignOnBoatFragment to use
                                        // after sign-in.
                                        bundle.putString("non_sailing_value", jsonArray.toString());
                                        bundle.putInt("postnonsailing", 1);
                                        fragmentSignOnBoat.setArguments(bundle);
                                        // The fragment is pushed onto the back stack of the tab
                                        // stored under "selected_tab", defaulting to tab 0.
                                        int currentTab = pre.getInt("selected_tab", 0);
                                        BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab, fragmentSignOnBoat, null, true);
                                    } else {
                                        postWithoutAuth(1);
                                    }
                                } else {
                                    postWithoutAuth(0);
                                }
                            }
                        }, 500);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                        // On this path the dialog has not been shown yet, so only a toast is
                        // needed.
                        Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        // Reflects only the mandatory-field check; the post result arrives later through
        // callbacks.
        return isValid;
    }

    // Alert box for an inactive session
    public void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.the_session_is_inactive));
        // Not cancelable, so OK, which navigates away, is the only way to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Back is pressed twice, popping two steps instead of one.
                        getActivity().onBackPressed();

                        getActivity().onBackPressed();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dismiss Progress dialog
     */
    private void dismissProgress() {
        // Guarded so callbacks can call it even if the dialog was never created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A mode of 0 posts without a phone number, and 1 posts with the stored boat sign-in
     * number. Any other value sends nothing.
     */
    public void postWithoutAuth(int mode){
        // Both branches post the same jsonArray and session id and differ only in the phone
        // number; the stored "sessionId" must parse as an int or Integer.parseInt throws.
        if (mode == 0) {
            Common.postNonSailingSession(getContext(), "false", null, Integer.parseInt(pre.getString("sessionId")), jsonArray,
                    new ServiceManager.PostRequestListener() {
                        @Override
                        public void onSuccess(String response) {

                            dismissProgress();
                            // A response containing "InActive Session" shows the inactive alert;
                            // any other response is taken as the new entry's infoId and stored
                            // under the same keys as a list selection.
                            if (response.contains("InActive Session")) {
                                alert();
                            } else {
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Clubid_" + Integer.toString(clubDetail.getClubId()), Context.MODE_PRIVATE).edit();
                                editor.putString(response + "_" + clubDetail.getClubId(), response);
                                editor.putString("previous_infoId_session_" + pre.getString("sessionId") + "_" + clubDetail.getClubId(), response);
                                editor.commit();

                                // Navigate to previous fragment after a short delay
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) return;
                                        getActivity().onBackPressed();
                                    }
                                }, 1500);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // On failure the form and its values stay, so the user can press post
                            // again.
                            dismissProgress();
                            Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                        }
                    });
        } else if (mode == 1){
            // Mode 1 sends the boat sign-in phone number stored in preferences.
            Common.postNonSailingSession(getContext(), "false", pre.getString("boatSigninPhoneNumber"), Integer.parseInt(pre.getString("sessionId")), jsonArray,
                    new ServiceManager.PostRequestListener() {
                        @Override
                        public void onSuccess(String response) {

                            dismissProgress();
                            if (response.contains("InActive Session")) {
                                alert();
                            } else {
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Clubid_" + Integer.toString(clubDetail.getClubId()), Context.MODE_PRIVATE).edit();
                                editor.putString(response + "_" + clubDetail.getClubId(), response);
                                editor.putString("previous_infoId_session_" + pre.getString("sessionId") + "_" + clubDetail.getClubId(), response);
                                editor.commit();

                                // Navigate to previous fragment after a short delay
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) return;
                                        getActivity().onBackPressed();
                                    }
                                }, 1500);
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // Same failure handling as mode 0: dialog closed, toast shown, form
                            // kept.
                            dismissProgress();
                            Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                        }
                    });
        }

    }

}
