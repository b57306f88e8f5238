/*
 * Lets a sailor pick a division, class, and sail number with skipper for a club session, then
 * signs that boat on. Each choice is made in a SelectBoatListFragment pushed onto the current
 * tab's back stack and stored in Preferences under keys such as divisionName and boatId. setText
 * redraws the labels from those keys each time the view is built. The Select button either opens
 * SignOnBoatFeedbackFragment or calls selectBoat, which copies the selection into the club's own
 * SharedPreferences file, clears it, and posts it through updateBoatDetail. keepSelection must run
 * before that clearing so restoreSelection can bring the selection back when the post fails.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;

import org.json.JSONObject;

public class SelectBoatFragment extends Fragment {
    /**
     * Static, so it holds the view from whichever instance last ran onCreateView; every view
     * lookup in this class goes through it.
     */
    public static View rootView;
    NestedScrollView nsSelectBoatFragment;
    LinearLayout llSelectBoatFragmentSelectClass, llSelectBoatFragmentSelectSailNoSkipper, llSelectBoatFragmentSelectDivision,
            llSelectBoatFragmentFullScreen;
    Button btnSelectBoatFragmentReset, btnSelectBoatFragmentSelect;
    RelativeLayout rlSelectBoatFragmentNointernet, rlSelectBoatFragmentBack;
    TextView tvSelectBoatFragmentSelectClass, tvSelectBoatFragmentSelectSailno, tvSelectBoatFragmentSelectSkipper,
            tvSelectBoatFragmentSelectDivision;
    ClubDetail clubDetail;
    Boolean isInternetPresent = false;
    Connectivity connectivity;
    Preferences pre;
    JSONObject jsonobject;
    ProgressDialog mProgressDialog;
    FirebaseAnalytics firebaseAnalytics;
    // The selection and the boat's sign-on marker as they stood before a sign-on post cleared and
    // set them; a failed post puts them back.
    String[] selectionKeys = {"divisionid", "divisionName", "classId", "className", "sailNo", "skipperId", "skipperFirstName", "skipperLastName", "boatId"};
    /**
     * Holds one snapshot at a time, the nine selection keys plus "marker"; each keepSelection call
     * overwrites the one before it.
     */
    Bundle selectionBeforePost = new Bundle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentselectboat,
                container, false);
        // The caller must supply club_detail; its club id names the SharedPreferences file that
        // every sign-on path reads and writes.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        pre = new Preferences(getContext());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "SelectBoatFragment", "SelectBoatFragment");

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        // Views are found first because backPressed, setText and reset all use the view fields,
        // which stay null until setupView runs.
        setupView();
        backPressed();
        setText();
        if(getArguments().getInt("reset") == 1){
            // The flag is removed before resetting so that a later rebuild of this view, such as
            // the no-internet reload, keeps the new selection instead of clearing it again.
            getArguments().remove("reset");
            reset();
        }

        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {
            nsSelectBoatFragment.setVisibility(View.VISIBLE);
            rlSelectBoatFragmentNointernet.setVisibility(View.GONE);
            // The selection rows and buttons only get listeners when online; offline the scroll
            // view is hidden, so nothing can be chosen or sent.
            onClickListener();
        } else {
            nsSelectBoatFragment.setVisibility(View.GONE);
            rlSelectBoatFragmentNointernet.setVisibility(View.VISIBLE);

            // Tapping the no-internet view reloads the fragment
            rlSelectBoatFragmentNointernet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaching and attaching rebuilds the view, so onCreateView runs the
                    // connectivity check again and wires the listeners if the connection is back.
                    getFragmentManager().beginTransaction().detach(SelectBoatFragment.this).attach(SelectBoatFragment.this).commit();
                }
            });
        }
        return rootView;

    }

    public void setupView() {
        llSelectBoatFragmentSelectClass = rootView.findViewById(R.id.linear_layout_select_boat_fragment_select_class);
        llSelectBoatFragmentSelectSailNoSkipper = (LinearLayout) rootView.findViewById(R.id.linear_layout_select_boat_fragment_select_sailno_skipper);
        llSelectBoatFragmentSelectDivision = (LinearLayout) rootView.findViewById(R.id.linear_layout_select_boat_fragment_select_division);
        btnSelectBoatFragmentSelect = (Button) rootView.findViewById(R.id.button_select_boat_fragment_select);
        btnSelectBoatFragmentReset = (Button) rootView.findViewById(R.id.button_select_boat_fragment_reset);
        rlSelectBoatFragmentNointernet = rootView.findViewById(R.id.relative_layout_select_boat_fragment_nointernet);
        llSelectBoatFragmentFullScreen = rootView.findViewById(R.id.linear_layout_select_boat_fragment_full_screen);
        rlSelectBoatFragmentBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_select_boat_fragment_back);

        tvSelectBoatFragmentSelectDivision = (TextView) rootView.findViewById(R.id.text_view_select_boat_fragment_select_division);
        tvSelectBoatFragmentSelectClass = (TextView) rootView.findViewById(R.id.text_view_select_boat_fragment_select_class);
        tvSelectBoatFragmentSelectSailno = (TextView) rootView.findViewById(R.id.text_view_select_boat_fragment_select_sailno);
        tvSelectBoatFragmentSelectSkipper = (TextView) rootView.findViewById(R.id.text_view_select_boat_fragment_select_skipper);

        nsSelectBoatFragment = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_select_boat_fragment);

    }

    public void onClickListener() {
        btnSelectBoatFragmentSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selected_tab, defaulting to 0, picks which tab's back stack BackStackManager
                // pushes onto.
                int selectedTab = pre.getInt("selected_tab", 0);
                // setText gives the division, class and skipper labels prompt text when nothing is
                // stored, but sets the sail number label to null. The sail number label is
                // therefore the one that stays empty until a sail number has been chosen.
                if (tvSelectBoatFragmentSelectDivision.getText().length() > 0 &&
                        tvSelectBoatFragmentSelectClass.getText().length() > 0 && tvSelectBoatFragmentSelectSailno.getText().length() > 0
                        && tvSelectBoatFragmentSelectSkipper.getText().length() > 0) {
                    // An authenticated user with no sign-on phone number stored goes to
                    // SignOnBoatFeedbackFragment first, with boatAuthFirstTime set to 1. Every
                    // other case signs on directly through selectBoat.
                    if (pre.getString("isAuthenticate").equals("true")) {
                        if (pre.getString("boatSigninPhoneNumber").length() == 0) {
                            pre.putInt("boatAuthFirstTime", 1);
                            Fragment fragment = new SignOnBoatFeedbackFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("club_detail", clubDetail);
                            bundle.putInt("data", 1);
                            fragment.setArguments(bundle);
                            BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);

                        } else {
                            selectBoat();
                        }
                    } else {
                        selectBoat();
                    }

                } else {
                    alert(4);
                }
            }
        });

        btnSelectBoatFragmentReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        llSelectBoatFragmentSelectDivision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new SelectBoatListFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("club_detail", clubDetail);
                // This row sends list_number 0, the class row sends 1 and the sail number row
                // sends 2, so SelectBoatListFragment can tell which list was asked for.
                bundle.putInt("list_number", 0);
                fragment.setArguments(bundle);
                int selectedTab = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
            }
        });

        llSelectBoatFragmentSelectClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A class can only be chosen once a division name is stored; otherwise alert(1)
                // asks for the division first.
                if (pre.getString("divisionName").length() > 0) {
                    Fragment fragment = new SelectBoatListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("club_detail", clubDetail);
                    bundle.putInt("list_number", 1);
                    fragment.setArguments(bundle);
                    int selectedTab = pre.getInt("selected_tab", 0);
                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
                } else {
                    alert(1);
                }
            }
        });

        llSelectBoatFragmentSelectSailNoSkipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sail number and skipper need both a division and a class stored; otherwise
                // alert(2) asks for both.
                if (pre.getString("divisionName").length() > 0 && pre.getString("className").length() > 0) {
                    Fragment fragment = new SelectBoatListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("club_detail", clubDetail);
                    bundle.putInt("list_number", 2);
                    fragment.setArguments(bundle);
                    int selectedTab = pre.getInt("selected_tab", 0);
                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
                } else {
                    alert(2);
                }
            }
        });


    }

    public void backPressed() {
        rlSelectBoatFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Clears every part of the selection, including the ids, and redraws the labels. The same keys
     * are cleared for each sign-on post, and put back when it fails.
     */
    public void reset() {
        pre.putString("divisionid", null);
        pre.putString("divisionName", null);
        pre.putString("classId", null);
        pre.putString("className", null);
        pre.putString("sailNo", null);
        pre.putString("skipperId", null);
        pre.putString("skipperFirstName", null);
        pre.putString("skipperLastName", null);
        pre.putString("boatId", null);
        // Redraws every label from the now-cleared keys, so the prompts come back and the sail
        // number label empties.
        setText();
    }

    public void setText() {
        if(pre.getString("divisionName").length() > 0){
            String divisionName = pre.getString("divisionName");
            tvSelectBoatFragmentSelectDivision.setText(divisionName);
        }else{
            tvSelectBoatFragmentSelectDivision.setText(getText(R.string.select_division));
        }
        if (pre.getString("className").length() > 0) {
            String className = pre.getString("className");
            tvSelectBoatFragmentSelectClass.setText(className);
        } else {
            tvSelectBoatFragmentSelectClass.setText(getText(R.string.select_class));
        }
        if (pre.getString("sailNo").length() > 0) {
            String sailNo = pre.getString("sailNo");
            tvSelectBoatFragmentSelectSailno.setText(sailNo);
        } else {
            tvSelectBoatFragmentSelectSailno.setText(null);
        }
        // Either name alone is enough to show. The two are joined with a space, so a stored first
        // name "Ann" with an empty last name shows as "Ann " with a trailing space.
        if (pre.getString("skipperFirstName").length() > 0 || pre.getString("skipperLastName").length() > 0) {
            String skipperName = pre.getString("skipperFirstName") + " " + pre.getString("skipperLastName");
            tvSelectBoatFragmentSelectSkipper.setText(skipperName);
        } else {
            tvSelectBoatFragmentSelectSkipper.setText(getText(R.string.select_sail_no_skipper));
        }
    }

    /**
     * Types 1 to 5 each pick a message; any other value shows a dialog with only the OK button.
     */
    public void alert(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (type == 1) {
            builder.setMessage(getString(R.string.select_division));
        }
        if (type == 2) {
            builder.setMessage(getString(R.string.select_division_and_class));
        }
        if (type == 3) {
            builder.setMessage(getString(R.string.select_division_class_and_sailno));
        }
        if (type == 4) {
            builder.setMessage(getString(R.string.select_boat));
        }
        if (type == 5) {
            builder.setMessage(getString(R.string.the_session_is_inactive));
        }
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Inactive session: leave this screen and the one before it
                        if (type == 5) {
                            getActivity().onBackPressed();
                            // The second back press leaves the screen that opened this one, as
                            // well as this screen.
                            getActivity().onBackPressed();
                        } else {
                            dialog.cancel();
                        }
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Called at the start of each post callback, success or failure, so a reply of either kind
     * takes the dialog down.
     */
    private void dismissProgress(){
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Does the same storing and clearing as the not-yet-signed-on branch of selectBoat, then posts
     * itself instead of going through updateBoatDetail. Mode 0 sends an empty phone number and
     * mode 1 sends the stored boatSigninPhoneNumber. Any other mode stores and clears the
     * selection without posting.
     */
    public void postWithoutAuth(final int mode) {
        SharedPreferences sharedpreferences = (getActivity()).getSharedPreferences(("Clubid_" + Integer.toString(clubDetail.getClubId())), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The snapshot has to be taken here, before the selection keys below are cleared.
        keepSelection(sharedpreferences);
        // Keys are prefixed with the session id, and the previous-division key also carries the
        // club id, so each session keeps its own boat and division.
        editor.putString("previous_divisionId_" + pre.getString("sessionId") + "_" + clubDetail.getClubId(), pre.getString("divisionid"));
        editor.putString(pre.getString("sessionId") + "_boatDivisionid", pre.getString("divisionid"));
        editor.putString(pre.getString("sessionId") + "_boatBoatId", pre.getString("boatId"));
        editor.putString("boatBoatId", pre.getString("boatId"));
        pre.putString("divisionid", null);
        pre.putString("divisionName", null);
        pre.putString("classId", null);
        pre.putString("className", null);
        pre.putString("sailNo", null);
        pre.putString("skipperId", null);
        pre.putString("skipperFirstName", null);
        pre.putString("skipperLastName", null);
        pre.putString("boatId", null);
        // The selection in pre is cleared before any reply arrives. Nothing here calls setText, so
        // the labels keep showing it, and that is why restoreSelection can make pre match them
        // again.
        editor.commit();
        // boatBoatId is read back after the commit, and its value becomes this boat's sign-on
        // marker; selectBoat compares the selected boat id with this marker on the next sign-on.
        String boatId = sharedpreferences.getString("boatBoatId", null);
        editor.putString("BoatAuthentication_" + boatId, boatId);
        editor.commit();
        if (mode == 0) {
            Common.postBoatDetail(getContext(), "", sharedpreferences.getString("boatBoatId", null), pre.getString("sessionId"), "True",
                    sharedpreferences.getString(pre.getString("sessionId") + "_boatDivisionid", null), new ServiceManager.PostRequestListener() {
                        @Override
                        public void onSuccess(String result) {
                            dismissProgress();
                            // Replies are matched by substring. A reply containing neither phrase
                            // only dismisses the progress dialog.
                            if(result.contains("InActive Session")){
                                alert(5);
                            }else if (result.contains("Successfully Signed On")) {
                                int selectedTab = pre.getInt("selected_tab", 0);
                                Common.showFeedbackMessage(getActivity(), Common.Feedback.SUCCESSFULLY_SIGNEDON, selectedTab);
                            }
                        }
                        @Override
                        public void onFailure(String result) {
                            dismissProgress();
                            // Puts the cleared selection and the earlier marker back, so pressing
                            // Select again resends the same boat.
                            restoreSelection(sharedpreferences);
                            Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                        }
                    });
        }
        // Same request as mode 0, except that the stored sign-on phone number is sent.
        if (mode == 1) {
            Common.postBoatDetail(getContext(), pre.getString("boatSigninPhoneNumber"), sharedpreferences.getString("boatBoatId", null), pre.getString("sessionId"), "True",
                    sharedpreferences.getString(pre.getString("sessionId") + "_boatDivisionid", null), new ServiceManager.PostRequestListener() {
                        @Override
                        public void onSuccess(String result) {
                            dismissProgress();
                            if(result.contains("InActive Session")){
                                alert(5);
                            }else if (result.contains("Successfully Signed On")) {
                                int selectedTab = pre.getInt("selected_tab", 0);
                                Common.showFeedbackMessage(getActivity(), Common.Feedback.SUCCESSFULLY_SIGNEDON, selectedTab);
                            }
                        }

                        @Override
                        public void onFailure(String result) {
                            dismissProgress();
                            restoreSelection(sharedpreferences);
                            Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Picks one of two paths using the club file's BoatAuthentication_<boatId> marker. If the
     * marker equals the selected boat id, the boat was signed on here before: boat id 42 with
     * marker 42 takes the first branch, while a missing marker (null) takes the second. Both paths
     * end in updateBoatDetail.
     */
    public void selectBoat(){
        SharedPreferences sharedPreferences = (getActivity()).getSharedPreferences(("Clubid_" + Integer.toString(clubDetail.getClubId())), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        // Snapshot first, because both branches clear the selection before posting.
        keepSelection(sharedPreferences);
        String boatAuthentication = sharedPreferences.getString("BoatAuthentication_" + pre.getString("boatId"), null);
        if (pre.getString("boatId").equals(boatAuthentication)) {
            // This branch writes only the session's division and boat and the global boatBoatId;
            // the previous-division key is left as it was.
            sharedPreferencesEditor.putString(pre.getString("sessionId") + "_boatDivisionid", pre.getString("divisionid"));
            sharedPreferencesEditor.putString(pre.getString("sessionId") + "_boatBoatId", pre.getString("boatId"));
            sharedPreferencesEditor.putString("boatBoatId", pre.getString("boatId"));
            pre.putString("divisionid", null);
            pre.putString("divisionName", null);
            pre.putString("classId", null);
            pre.putString("className", null);
            pre.putString("sailNo", null);
            pre.putString("skipperId", null);
            pre.putString("skipperFirstName", null);
            pre.putString("skipperLastName", null);
            pre.putString("boatId", null);
            // Committed before updateBoatDetail, which reads boatBoatId and the session division
            // back from this file.
            sharedPreferencesEditor.commit();
            updateBoatDetail();
        } else {
            // Android returns the same SharedPreferences object for the same file name, so the
            // later read through sharedPreferences sees what this second editor commits.
            SharedPreferences sp = (getActivity()).getSharedPreferences(("Clubid_" + Integer.toString(clubDetail.getClubId())), Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor1 = sp.edit();
            // Unlike the branch above, this one also records the division as the previous division
            // for this session and club.
            sharedPreferencesEditor1.putString("previous_divisionId_" + pre.getString("sessionId") + "_" + clubDetail.getClubId(), pre.getString("divisionid"));
            sharedPreferencesEditor1.putString(pre.getString("sessionId") + "_boatDivisionid", pre.getString("divisionid"));
            sharedPreferencesEditor1.putString(pre.getString("sessionId") + "_boatBoatId", pre.getString("boatId"));
            sharedPreferencesEditor1.putString("boatBoatId", pre.getString("boatId"));
            pre.putString("divisionid", null);
            pre.putString("divisionName", null);
            pre.putString("classId", null);
            pre.putString("className", null);
            pre.putString("sailNo", null);
            pre.putString("skipperId", null);
            pre.putString("skipperFirstName", null);
            pre.putString("skipperLastName", null);
            pre.putString("boatId", null);
            sharedPreferencesEditor1.commit();
            String boatId = sharedPreferences.getString("boatBoatId", null);
            // This writes the marker that the first branch checks on the next sign-on;
            // updateBoatDetail writes the same key again before posting.
            sharedPreferencesEditor1.putString("BoatAuthentication_" + boatId, boatId);
            sharedPreferencesEditor1.commit();
            updateBoatDetail();
        }

    }

    /**
     * Keeps the selection and its boat's sign-on marker from the club's file before a sign-on
     * post clears the one and sets the other.
     */
    private void keepSelection(SharedPreferences clubPreferences) {
        for (String key : selectionKeys) {
            selectionBeforePost.putString(key, pre.getString(key));
        }
        // Stored under "marker" in the Bundle; null here means the boat had no marker before this
        // post.
        selectionBeforePost.putString("marker", clubPreferences.getString("BoatAuthentication_" + pre.getString("boatId"), null));
    }

    /**
     * Puts back what keepSelection kept after a failed sign-on post, so the selection still shown
     * is the one that Select sends again.
     */
    private void restoreSelection(SharedPreferences clubPreferences) {
        for (String key : selectionKeys) {
            // Labels are not redrawn here; they still show the selection from before the post,
            // which now matches pre again.
            pre.putString(key, selectionBeforePost.getString(key));
        }
        // The key uses the saved boatId, which is the same id the post wrote its marker under.
        // Putting a null value removes the key, as SharedPreferences.Editor.putString does with
        // null, so a boat that had no marker before the post has none after it.
        clubPreferences.edit().putString("BoatAuthentication_" + selectionBeforePost.getString("boatId"), selectionBeforePost.getString("marker")).commit();
    }

    /**
     * Posts the sign-on for whatever boatBoatId and session division the club file holds, so the
     * caller must commit both first. It also rewrites the boat's marker before posting, and it
     * always sends an empty phone number.
     */
    public void updateBoatDetail() {
        SharedPreferences sharedpreferences = (getActivity()).getSharedPreferences(("Clubid_" + Integer.toString(clubDetail.getClubId())), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        String boatId = sharedpreferences.getString("boatBoatId", null);
        editor.putString("BoatAuthentication_" + boatId, boatId);
        editor.commit();
        Common.postBoatDetail(getContext(), "", sharedpreferences.getString("boatBoatId", null), pre.getString("sessionId"), "True",
                sharedpreferences.getString(pre.getString("sessionId") + "_boatDivisionid", null), new ServiceManager.PostRequestListener() {
                    @Override
                    public void onSuccess(String result) {
                        dismissProgress();
                        // Replies are matched by substring; a reply containing neither phrase only
                        // dismisses the progress dialog.
                        if(result.contains("InActive Session")){
                            alert(5);
                        }else if (result.contains("Successfully Signed On")) {
                            int selectedTab = pre.getInt("selected_tab", 0);
                            Common.showFeedbackMessage(getActivity(), Common.Feedback.SUCCESSFULLY_SIGNEDON, selectedTab);
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        dismissProgress();
                        // Restores the selection and the marker as they were before selectBoat
                        // cleared and set them, then tells the user to try again later.
                        restoreSelection(sharedpreferences);
                        Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                    }
                });
    }

}
