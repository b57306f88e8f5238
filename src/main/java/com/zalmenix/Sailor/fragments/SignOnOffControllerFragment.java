/*
 * Drives a screen where a user signs a boat on or off for a club session, or signs in or out of a
 * non-sailing session. Once a connection is found, screenLayout picks the mode from the session
 * list passed in the arguments or, when no list is passed, from session keys kept in Preferences.
 * It then asks the server for the current status and the selected boat's details, and binds click
 * handlers. Those handlers post status changes and map the server's reply text to feedback screens
 * or alert dialogs, and alert() can clear the boat fields the handlers check. State is shared
 * through Preferences keys such as sessionId, isAuthenticate and infoId, through the per-club
 * SharedPreferences that holds boatBoatId, and through the text of the status views, which the
 * handlers read as the current state.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.SignOnOffControllerAdapter;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetBoatDetails;
import com.zalmenix.Sailor.model.GetSession;
import com.zalmenix.Sailor.model.NonSailingSession;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a swipe on the refresh layout calls onRefresh, which reruns
 * screenLayout. The same screenLayout also runs once on first display through
 * initializeSwipeRefresh.
 */
public class SignOnOffControllerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so it holds the view of whichever instance inflated last. setupViews looks up every
     * child view through it, so it must be assigned before setupViews runs.
     */
    public static View rootView;
    RelativeLayout rlSignOnOffControllerFragmentBack, rlSignOnOffControllerFragmentNointernet;
    TextView tvSignOnOffControllerFragmentSessionName, tvSignOnOffControllerFragmentDivision, tvSignOnOffControllerFragmentClass, tvSignOnOffControllerFragmentSailno, tvSignOnOffControllerFragmentSkipper, tvSignOnOffControllerFragmentBoatStatus, tvSignOnOffControllerFragmentActionbarTitle;
    LinearLayout llSignOnOffControllerFragmentDivision, llSignOnOffControllerFragmentFullScreen, llSignOnOffControllerFragmentUpdateSailnoCrew, llSignOnOffControllerFragmentSelectBoat, llSignOnOffControllerFragmentBoatStatus, llSignOnOffControllerFragmentNonSailingInfo, llSignOnOffControllerFragmentNonSailingStatus, llSignOnOffControllerFragmentEnterInfo, llSignOnOffControllerFragmentBoatInfo, llSignOnOffControllerFragmentActiveSession, llSignOnOffControllerFragmentNoSession;
    LinearLayout llSignOnOffControllerFragmentNonSailingOnOff, llvvSignOnOffControllerFragmentNonSailingInfo;
    ListView lvSignOnOffControllerFragmentNonSailingInfo;
    TextView tvSignOnOffControllerFragmentNonSailingStatus, tvSignOnOffControllerFragmentBoatOnOff, tvSignOnOffControllerFragmentNonSailingOnOff;
    ImageView ivSignOnOffControllerFragmentSessionName, ivSignOnOffStatusArrow;
    FirebaseAnalytics firebaseAnalytics;
    Preferences pre;
    SignOnOffControllerAdapter adapter;
    ClubDetail clubDetail;
    /**
     * Replaced by every successful GetBoatDetails reply, in screenLayout and in checkInactiveBoat.
     * The boat click handlers read its boat id and division id, so it stays null until one such
     * reply has arrived.
     */
    GetBoatDetails getBoatDetails;
    /**
     * Sessions passed in the arguments. screenLayout treats a null list (read the session from
     * Preferences), an empty list (show the no-session view) and a single entry (use that session)
     * differently.
     */
    ArrayList<GetSession> getSession;
    ProgressDialog mProgressDialog;
    /**
     * Per-club preferences file that holds boatBoatId and the keys signedInOutStatus uses to find
     * infoId.
     */
    SharedPreferences settings;
    /**
     * Identifies the non-sailing info record. It is set only by signedInOutStatus and is passed by
     * the non-sailing on/off handler to postNonSailingStatus.
     */
    String infoId = null;
    Connectivity connectivity;
    Boolean isInternetPresent = false;
    /**
     * Scratch slot reused for each element while the GetSessions reply is scanned.
     */
    JSONObject jsonobject;
    NestedScrollView nsSignOnOffController;
    SwipeRefreshLayout srlSignOnOffControllerFragment;
    TextView tvSignOnOffControllerFragmentCrew;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the static rootView before setupViews, which finds every child view through
        // it.
        rootView = inflater.inflate(R.layout.fragmentsignonoffcontroller, container, false);
        pre = new Preferences(getActivity());
        Bundle bundle = this.getArguments();
        // Arguments must be set and must hold club_detail, since the club id is used below for the
        // preference file name and in every request URL.
        clubDetail = (ClubDetail) bundle.getSerializable("club_detail");
        // get_session may be absent. A null list makes screenLayout fall back to the session
        // stored in Preferences.
        getSession = (ArrayList<GetSession>) bundle.getSerializable("get_session");

        // Registers this screen with Firebase Analytics under the class name. The cast requires
        // the fragment's context to be an Activity.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "SignOnOffControllerFragment", "SignOnOffControllerFragment");
        // Views must be bound before the title text, the back handler and the refresh setup below
        // use them.
        setupViews();

        tvSignOnOffControllerFragmentActionbarTitle.setText(getText(R.string.sign_on_off));

        // The file name is Clubid_ followed by the club id, so club 12 reads and writes Clubid_12.
        settings = getActivity().getSharedPreferences(("Clubid_") + Integer.toString(clubDetail.getClubId()), Context.MODE_PRIVATE);

        // One dialog is reused by every load and post. It is cancelable, so the user can close it
        // while a request is still running.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        backPressed();

        // Connectivity is checked only here. When offline, the first load never runs and only the
        // back button gets a handler, because clickListener is called only from screenLayout.
        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {
            initializeSwipeRefresh();
        } else {
            srlSignOnOffControllerFragment.setVisibility(View.GONE);
            rlSignOnOffControllerFragmentNointernet.setVisibility(View.VISIBLE);
            rlSignOnOffControllerFragmentNointernet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detaching and reattaching the same fragment destroys and recreates its view,
                    // so onCreateView runs again and checks connectivity again.
                    getFragmentManager().beginTransaction().detach(SignOnOffControllerFragment.this).attach(SignOnOffControllerFragment.this).commit();
                }
            });
        }
        return rootView;
    }

    /**
     * Binds every view field from rootView by id. Each later method assumes these fields are set,
     * so this must follow the inflate in onCreateView.
     */
    public void setupViews() {
        rlSignOnOffControllerFragmentBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_sign_on_off_controller_fragment_back);
        llSignOnOffControllerFragmentDivision = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_division);
        tvSignOnOffControllerFragmentSessionName = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_session_name);
        rlSignOnOffControllerFragmentNointernet = (RelativeLayout) rootView.findViewById(R.id.relative_layout_sign_on_off_controller_fragment_nointernet);
        llSignOnOffControllerFragmentFullScreen = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_full_screen);
        llSignOnOffControllerFragmentSelectBoat = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_select_boat);
        llSignOnOffControllerFragmentUpdateSailnoCrew = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_update_sailno_crew);
        tvSignOnOffControllerFragmentDivision = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_division);
        tvSignOnOffControllerFragmentClass = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_class);
        tvSignOnOffControllerFragmentSailno = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_sailno);
        tvSignOnOffControllerFragmentSkipper = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_skipper);
        nsSignOnOffController = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_listener_sign_onoff_controller);
        tvSignOnOffControllerFragmentActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_actionbar_title);

        tvSignOnOffControllerFragmentBoatStatus = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_boat_status);
        tvSignOnOffControllerFragmentBoatOnOff = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_boat_on_off);
        llSignOnOffControllerFragmentBoatStatus = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_boat_status);

        llSignOnOffControllerFragmentNonSailingInfo = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_non_sailing_info);
        llSignOnOffControllerFragmentBoatInfo = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_boat_info);
        llSignOnOffControllerFragmentNonSailingStatus = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_non_sailing_status);
        tvSignOnOffControllerFragmentNonSailingStatus = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_non_sailing_status);
        tvSignOnOffControllerFragmentNonSailingOnOff = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_non_sailing_on_off);
        llSignOnOffControllerFragmentEnterInfo = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_enter_info);
        llSignOnOffControllerFragmentNonSailingOnOff = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_non_sailing_on_off);
        lvSignOnOffControllerFragmentNonSailingInfo = (ListView) rootView.findViewById(R.id.list_view_sign_on_off_controller_fragment_non_sailing_info);
        ivSignOnOffControllerFragmentSessionName = (ImageView) rootView.findViewById(R.id.image_view_sign_on_off_controller_fragment_session_name);
        llvvSignOnOffControllerFragmentNonSailingInfo = (LinearLayout) rootView.findViewById(R.id.linear_layout_list_view_sign_on_off_controller_fragment_non_sailing_info);

        llSignOnOffControllerFragmentActiveSession = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_active_session);
        llSignOnOffControllerFragmentNoSession = (LinearLayout) rootView.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_no_session);
        srlSignOnOffControllerFragment = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_sign_on_off_controller_fragment);
        ivSignOnOffStatusArrow = (ImageView) rootView.findViewById(R.id.image_view_sign_on_off_status_arrow);
        tvSignOnOffControllerFragmentCrew = (TextView) rootView.findViewById(R.id.text_view_sign_on_off_controller_fragment_crew);
    }

    /**
     * Sends the custom back button to the activity's own back handling, the same path that alert
     * type 3 takes.
     */
    public void backPressed() {
        rlSignOnOffControllerFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Binds the screen's click and scroll handlers. screenLayout calls this on each load or
     * refresh, and because setOnClickListener replaces any earlier listener, repeated calls leave
     * one handler per view.
     */
    public void clickListener() {
        llSignOnOffControllerFragmentUpdateSailnoCrew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four boat fields are filled only by an active GetBoatDetails reply in
                // screenLayout. They are emptied for an inactive boat and by alerts 4 to 7, so any
                // empty field gives alert 1 instead of opening the update screen.
                if (tvSignOnOffControllerFragmentDivision.getText().length() > 0 && tvSignOnOffControllerFragmentClass.getText().length() > 0 && tvSignOnOffControllerFragmentSkipper.getText().length() > 0 && tvSignOnOffControllerFragmentSailno.getText().length() > 0) {
                    Fragment fragment = new UpdateSailnoCrewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("club_detail", clubDetail);
                    // The boat id is sent as a string, taken from the last GetBoatDetails reply.
                    bundle.putString("boat_detail", Integer.toString(getBoatDetails.getBoatId()));
                    fragment.setArguments(bundle);
                    // Each navigation pushes onto the back stack of the tab stored under
                    // selected_tab, which defaults to tab 0.
                    int selectedTab = pre.getInt("selected_tab", 0);
                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
                } else {
                    alert(1);
                }
            }
        });

        // The arrow is shown only on the path where the session comes from Preferences. With a
        // single session from the arguments it is hidden, so the division row is not made
        // clickable to pick another session.
        if (ivSignOnOffControllerFragmentSessionName.getVisibility() == View.VISIBLE) {
            llSignOnOffControllerFragmentDivision.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new SelectSessionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("club_detail", clubDetail);
                    fragment.setArguments(bundle);
                    int selectedTab = pre.getInt("selected_tab", 0);
                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
                }
            });
        }

        llSignOnOffControllerFragmentNonSailingOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab is read at tap time and captured for the asynchronous reply.
                final int mCurrentTab = pre.getInt("selected_tab", 0);
                // The state comes from the label signedInOutStatus last wrote. Signed on posts
                // false to sign out, and signed off posts true to sign in. Any other label, such
                // as info not entered, shows alert 2 and posts nothing.
                if (tvSignOnOffControllerFragmentNonSailingStatus.getText().equals(getString(R.string.signed_on))) {
                    Common.postNonSailingStatus(getContext(), infoId, "false", new ServiceManager.PostRequestListener() {
                        @Override
                        public void onSuccess(String message) {
                            // A reply that mentions an inactive session shows alert 3, whose OK
                            // goes back. Any other successful reply counts as a completed
                            // sign-out.
                            if (message.contains("InActive Session")) {
                                alert(3);
                            } else {
                                Common.showFeedbackMessage(getActivity(), Common.Feedback.SUCCESSFULLY_SIGNEDOUT, mCurrentTab);
                            }
                        }

                        // A failed post leaves the screen unchanged and shows no message. The
                        // sign-in branch below does the same.
                        @Override
                        public void onFailure(String message) {
                        }
                    });
                } else if (tvSignOnOffControllerFragmentNonSailingStatus.getText().equals(getString(R.string.signed_off))) {
                    Common.postNonSailingStatus(getContext(), infoId, "true", new ServiceManager.PostRequestListener() {
                        @Override
                        public void onSuccess(String message) {
                            if (message.contains("InActive Session")) {
                                alert(3);
                            } else {
                                Common.showFeedbackMessage(getActivity(), Common.Feedback.SUCCESSFULLY_SIGNEDIN, mCurrentTab);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                        }
                    });
                } else {
                    alert(2);
                }
            }
        });
        // Opens the form for entering this club's non-sailing information.
        llSignOnOffControllerFragmentEnterInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Fragment fragment = new NonSailingInformationFragment();
                bundle.putSerializable("club_detail", clubDetail);
                fragment.setArguments(bundle);
                int selectedTab = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
            }
        });
        llSignOnOffControllerFragmentBoatStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the update row: all four boat fields must be filled before any
                // request is made.
                if (tvSignOnOffControllerFragmentDivision.getText().length() > 0 && tvSignOnOffControllerFragmentClass.getText().length() > 0 && tvSignOnOffControllerFragmentSkipper.getText().length() > 0 && tvSignOnOffControllerFragmentSailno.getText().length() > 0) {
                    mProgressDialog.show();
                    final int mCurrentTab = pre.getInt("selected_tab", 0);
                    // Fetches the club's sessions first, so that the authentication flag for the
                    // stored session is current before the code decides how to post.
                    ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c400/GetSessions/" + clubDetail.getClubId(), new ServiceManager.JSONRequestListener() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray array) {
                            // Stops if the fragment was detached while the request ran, since the
                            // code below needs its context, resources and views.
                            if (!isAdded()) return;
                            // Only the element whose SessionId equals the stored sessionId updates
                            // isAuthenticate. If no element matches, the value stored earlier is
                            // kept. A malformed element is logged and skipped.
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    jsonobject = array.getJSONObject(i);
                                    if (jsonobject.optString("SessionId").equals(pre.getString("sessionId"))) {
                                        pre.putString("isAuthenticate", jsonobject.optString("IsAuthenticate"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Read once the reply has updated "isAuthenticate". Authenticated
                            // sessions sign on with the stored phone number. With no number stored,
                            // the user is sent to SignOnBoatFeedbackFragment instead. Sessions that
                            // are not authenticated post with a null phone number.
                            if (pre.getString("isAuthenticate").equals("true")) {
                                if (pre.getString("boatSigninPhoneNumber").length() > 0) {
                                    // The label set by signOnOffStatus chooses the direction:
                                    // signed off posts True to sign on, and signed on posts False
                                    // to sign off.
                                    if (tvSignOnOffControllerFragmentBoatStatus.getText().toString().equals(getString(R.string.signed_off))) {
                                        // The arguments are, in order: the stored phone number,
                                        // the boat id from the club preferences, the stored
                                        // session id, the sign-on flag and the division id from
                                        // the last boat details reply.
                                        Common.postBoatDetail(getContext(), pre.getString("boatSigninPhoneNumber"), settings.getString("boatBoatId", null), pre.getString("sessionId"), "True", getBoatDetails.getDivisionId(), new ServiceManager.PostRequestListener() {
                                            @Override
                                            public void onSuccess(String message) {
                                                mProgressDialog.dismiss();
                                                // Replies are classified by substring, in this order: the
                                                // success text, then "InActive Session" (alert 3, which
                                                // goes back), then the three division and boat states
                                                // (alerts 5 to 7). Any unrecognised reply falls through to
                                                // checkInactiveBoat.
                                                if (message.contains("Successfully Signed On")) {
                                                    Common.showFeedbackMessage(getActivity(), Common.Feedback.SUCCESSFULLY_SIGNEDON, mCurrentTab);
                                                } else if (message.contains("InActive Session")) {
                                                    alert(3);
                                                } else if (message.contains("InActiveDivision")) {
                                                    alert(5);
                                                } else if (message.contains("BoatDivisionMoved")) {
                                                    alert(6);
                                                } else if (message.contains("InActiveBoat")) {
                                                    alert(7);
                                                } else {
                                                    checkInactiveBoat();
                                                }
                                            }

                                            @Override
                                            public void onFailure(String message) {
                                                // On a failed post only the dialog is closed, and no
                                                // message is shown.
                                                mProgressDialog.dismiss();
                                            }
                                        });
                                    } else if (tvSignOnOffControllerFragmentBoatStatus.getText().toString().equals(getString(R.string.signed_on))) {
                                        // The signed-on label posts False. The reply is matched
                                        // the same way, with the signed-off text counted as
                                        // success.
                                        Common.postBoatDetail(getContext(), pre.getString("boatSigninPhoneNumber"), settings.getString("boatBoatId", null), pre.getString("sessionId"), "False", getBoatDetails.getDivisionId(), new ServiceManager.PostRequestListener() {
                                            @Override
                                            public void onSuccess(String message) {
                                                mProgressDialog.dismiss();
                                                if (message.contains("Successfully Signed Off")) {
                                                    Common.showFeedbackMessage(getActivity(), Common.Feedback.SUCCESSFULLY_SIGNEDOFF, mCurrentTab);
                                                } else if (message.contains("InActive Session")) {
                                                    alert(3);
                                                } else if (message.contains("InActiveDivision")) {
                                                    alert(5);
                                                } else if (message.contains("BoatDivisionMoved")) {
                                                    alert(6);
                                                } else if (message.contains("InActiveBoat")) {
                                                    alert(7);
                                                } else {
                                                    checkInactiveBoat();
                                                }
                                            }

                                            @Override
                                            public void onFailure(String message) {
                                                mProgressDialog.dismiss();
                                            }
                                        });
                                    }
                                } else {
                                    Bundle bundle = new Bundle();
                                    Fragment fragment = new SignOnBoatFeedbackFragment();
                                    bundle.putInt("data", 1);
                                    bundle.putSerializable("club_detail", clubDetail);
                                    fragment.setArguments(bundle);
                                    // The dialog is closed before navigating, because no post is
                                    // made on this path.
                                    mProgressDialog.dismiss();
                                    BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), mCurrentTab, fragment, null, true);
                                }
                            } else if (tvSignOnOffControllerFragmentBoatStatus.getText().toString().equals(getString(R.string.signed_off))) {
                                // The session is not authenticated and the boat is signed off, so
                                // this posts True with a null phone number. The reply mapping
                                // matches the authenticated case.
                                Common.postBoatDetail(getContext(), null, settings.getString("boatBoatId", null), pre.getString("sessionId"), "True", getBoatDetails.getDivisionId(), new ServiceManager.PostRequestListener() {
                                    @Override
                                    public void onSuccess(String message) {
                                        mProgressDialog.dismiss();
                                        if (message.contains("Successfully Signed On")) {
                                            Common.showFeedbackMessage(getActivity(), Common.Feedback.SUCCESSFULLY_SIGNEDON, mCurrentTab);
                                        } else if (message.contains("InActive Session")) {
                                            alert(3);
                                        } else if (message.contains("InActiveDivision")) {
                                            alert(5);
                                        } else if (message.contains("BoatDivisionMoved")) {
                                            alert(6);
                                        } else if (message.contains("InActiveBoat")) {
                                            alert(7);
                                        } else {
                                            checkInactiveBoat();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        mProgressDialog.dismiss();
                                    }
                                });
                            } else if (tvSignOnOffControllerFragmentBoatStatus.getText().toString().equals(getString(R.string.signed_on))) {
                                // The session is not authenticated and the boat is signed on, so
                                // this posts False. A label that is neither signed on nor signed
                                // off, such as boat not selected, sends nothing.
                                Common.postBoatDetail(getContext(), null, settings.getString("boatBoatId", null), pre.getString("sessionId"), "False", getBoatDetails.getDivisionId(), new ServiceManager.PostRequestListener() {
                                    @Override
                                    public void onSuccess(String message) {
                                        mProgressDialog.dismiss();
                                        if (message.contains("Successfully Signed Off")) {
                                            Common.showFeedbackMessage(getActivity(), Common.Feedback.SUCCESSFULLY_SIGNEDOFF, mCurrentTab);
                                        } else if (message.contains("InActive Session")) {
                                            alert(3);
                                        } else if (message.contains("InActiveDivision")) {
                                            alert(5);
                                        } else if (message.contains("BoatDivisionMoved")) {
                                            alert(6);
                                        } else if (message.contains("InActiveBoat")) {
                                            alert(7);
                                        } else {
                                            checkInactiveBoat();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        mProgressDialog.dismiss();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray array) {
                            mProgressDialog.dismiss();
                            Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    alert(1);
                }
            }
        });
        // The title starts hidden, and the scroll listener below shows it once the content has
        // moved down.
        tvSignOnOffControllerFragmentActionbarTitle.setVisibility(View.GONE);
        nsSignOnOffController.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A scrollY of 1 or more shows the title. Otherwise the title is hidden when
                // scrollX is 0.
                if (scrollY >= 1) {
                    tvSignOnOffControllerFragmentActionbarTitle.setVisibility(View.VISIBLE);
                } else if (scrollX == 0) {
                    tvSignOnOffControllerFragmentActionbarTitle.setVisibility(View.GONE);
                }
            }
        });
        llSignOnOffControllerFragmentSelectBoat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Fragment fragment = new SelectBoatFragment();
                bundle.putSerializable("club_detail", clubDetail);
                // The boat picker receives reset = 1 along with the club.
                bundle.putInt("reset", 1);
                fragment.setArguments(bundle);
                int selectedTab = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
            }
        });
    }

    /**
     * Asks the server for the boat's sign-on state in the current session and sets the boat
     * panel's background, label and tap hint to match. The label it writes is what the boat status
     * handler later compares against.
     */
    public void signOnOffStatus() {
        // The session id is chosen as follows: one session in the arguments uses its own id, two
        // or more use the stored sessionId, an empty list gives null, and no list uses the stored
        // sessionId. Example: club 12 with the single session S1 and boat B3 gives
        // /api/c400/12?sessionid=S1&boatid=B3. A missing boat id is joined into the URL as null.
        ServiceManager.getInstance(getContext()).makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c400/" + clubDetail.getClubId() + "?sessionid=" + (getSession != null ? !getSession.isEmpty() ? getSession.size() == 1 ? getSession.get(0).getSessionId() : pre.getString("sessionId") : null : pre.getString("sessionId")) + "&boatid=" + settings.getString("boatBoatId", null), new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!isAdded()) return;
                try {
                    // Only the exact string true counts as signed on, and any other value shows
                    // signed off. A missing SignOnStatus key throws, is logged, and leaves the
                    // panel as it was.
                    if (jsonObject.getString("SignOnStatus").equals("true")) {
                        llSignOnOffControllerFragmentBoatStatus.setBackground(getResources().getDrawable(R.drawable.boatsignon));
                        tvSignOnOffControllerFragmentBoatStatus.setText(getString(R.string.signed_on));
                        tvSignOnOffControllerFragmentBoatOnOff.setText(getString(R.string.tap_to_sign_off));
                        tvSignOnOffControllerFragmentBoatOnOff.setVisibility(View.VISIBLE);
                        mProgressDialog.dismiss();
                        srlSignOnOffControllerFragment.setRefreshing(false);
                        ivSignOnOffStatusArrow.setVisibility(View.VISIBLE);
                    } else {
                        llSignOnOffControllerFragmentBoatStatus.setBackground(getResources().getDrawable(R.drawable.boatsignoff));
                        tvSignOnOffControllerFragmentBoatStatus.setText(getString(R.string.signed_off));
                        tvSignOnOffControllerFragmentBoatOnOff.setText(getString(R.string.tap_to_sign_on));
                        tvSignOnOffControllerFragmentBoatOnOff.setVisibility(View.VISIBLE);
                        mProgressDialog.dismiss();
                        srlSignOnOffControllerFragment.setRefreshing(false);
                        ivSignOnOffStatusArrow.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                if (!isAdded()) return;
                // On failure the result depends only on whether a boat is stored. With one, the
                // panel shows signed off so that a tap tries to sign on. Without one, it shows
                // boat not selected and hides the hint and the arrow.
                if (settings.getString("boatBoatId", null) != null) {
                    llSignOnOffControllerFragmentBoatStatus.setBackground(getResources().getDrawable(R.drawable.boatsignoff));
                    tvSignOnOffControllerFragmentBoatStatus.setText(getString(R.string.signed_off));
                    tvSignOnOffControllerFragmentBoatOnOff.setText(getString(R.string.tap_to_sign_on));
                    tvSignOnOffControllerFragmentBoatOnOff.setVisibility(View.VISIBLE);
                    ivSignOnOffStatusArrow.setVisibility(View.VISIBLE);
                } else {
                    llSignOnOffControllerFragmentBoatStatus.setBackground(getResources().getDrawable(R.drawable.boattosignon));
                    tvSignOnOffControllerFragmentBoatStatus.setText(getString(R.string.boat_not_selected));
                    tvSignOnOffControllerFragmentBoatOnOff.setVisibility(View.GONE);
                    ivSignOnOffStatusArrow.setVisibility(View.GONE);
                }
                mProgressDialog.dismiss();
                srlSignOnOffControllerFragment.setRefreshing(false);
            }
        });
        mProgressDialog.dismiss();
        srlSignOnOffControllerFragment.setRefreshing(false);
    }

    /**
     * Finds the non-sailing info id for the stored session and fetches that record. It fills the
     * list with the record's answered fields and sets the non-sailing panel to signed on or off.
     * The label it writes is what the non-sailing handler reads.
     */
    public void signedInOutStatus() {
        final ServiceManager serviceManagerNonSailingStatus = ServiceManager.getInstance(getContext());
        // Reads the club preferences again, so the lookup below uses this club's file.
        settings = getActivity().getSharedPreferences(("Clubid_") + Integer.toString(clubDetail.getClubId()), Context.MODE_PRIVATE);
        // Looks up the key previous_infoId_session_<sessionId>_<clubId> first; for session 7 and
        // club 12 that is previous_infoId_session_7_12. If that key has a value, the value is
        // kept, and the else branch below reads the same key again.
        infoId = (settings.getString("previous_infoId_session_" + pre.getString("sessionId") + "_" + clubDetail.getClubId(), null) != null ? settings.getString("previous_infoId_session_" + pre.getString("sessionId") + "_" + clubDetail.getClubId(), null) : null);
        if (infoId == null) {
            // Otherwise it falls back to the key built from the stored infoId, an underscore and
            // the club id.
            infoId = settings.getString(pre.getString("infoId") + "_" + clubDetail.getClubId(), null);
        } else {
            infoId = settings.getString("previous_infoId_session_" + pre.getString("sessionId") + "_" + clubDetail.getClubId(), null);
        }
        // A null infoId is sent as the text null in the query.
        serviceManagerNonSailingStatus.makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c401?infoid=" + infoId, new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (!isAdded()) return;
                try {

                    NonSailingSession nonSailingSession = new NonSailingSession(jsonObject);
                    List<HashMap<String, String>> user = new ArrayList<HashMap<String, String>>();
                    // Each field entry becomes at most one row. DataType 2 shows Yes when
                    // UserEntry is 1 and No otherwise, and other types show UserEntry as given.
                    // Entries whose UserEntry is the text null are left out. Example: entries
                    // (type 2, 1), (type 1, Blue) and (type 1, null) give the rows Yes and Blue.
                    for (int j = 0; j < nonSailingSession.getSessionFieldEntries().size(); j++) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        if (nonSailingSession.getSessionFieldEntries().get(j).get("DataType").equals("2")) {
                            hashMap.put("DisplayName", "" + nonSailingSession.getSessionFieldEntries().get(j).get("DisplayName"));
                            if (nonSailingSession.getSessionFieldEntries().get(j).get("UserEntry").equals("1"))
                                hashMap.put("UserEntry", "Yes");
                            else
                                hashMap.put("UserEntry", "No");
                        } else {
                            if (!nonSailingSession.getSessionFieldEntries().get(j).get("UserEntry").equals("null")) {
                                hashMap.put("DisplayName", "" + nonSailingSession.getSessionFieldEntries().get(j).get("DisplayName"));
                                hashMap.put("UserEntry", nonSailingSession.getSessionFieldEntries().get(j).get("UserEntry"));
                            }
                        }
                        if (!nonSailingSession.getSessionFieldEntries().get(j).get("UserEntry").equals("null"))
                            user.add(hashMap);
                    }
                    adapter = new SignOnOffControllerAdapter(getActivity(), user);
                    lvSignOnOffControllerFragmentNonSailingInfo.setAdapter(adapter);
                    // Sized after the adapter is set, because the height is computed from the
                    // adapter's rows.
                    setHeightForListViewLayout();

                    // Only true counts as signed in, and the action label then offers sign off.
                    // Any other value shows signed off with a sign-on label. A JSONException in
                    // this block is logged and the remaining updates are skipped.
                    if (jsonObject.getString("SignInStatus").equals("true")) {
                        llSignOnOffControllerFragmentNonSailingStatus.setBackground(getResources().getDrawable(R.drawable.boatsignon));
                        tvSignOnOffControllerFragmentNonSailingStatus.setText(getString(R.string.signed_on));
                        tvSignOnOffControllerFragmentNonSailingOnOff.setText(getString(R.string.sign_off));
                        mProgressDialog.dismiss();
                        srlSignOnOffControllerFragment.setRefreshing(false);
                    } else {
                        llSignOnOffControllerFragmentNonSailingStatus.setBackground(getResources().getDrawable(R.drawable.boatsignoff));
                        tvSignOnOffControllerFragmentNonSailingStatus.setText(getString(R.string.signed_off));
                        tvSignOnOffControllerFragmentNonSailingOnOff.setText(getString(R.string.sign_on));
                        mProgressDialog.dismiss();
                        srlSignOnOffControllerFragment.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                // A failed lookup shows info not entered, which makes the non-sailing handler show
                // alert 2 instead of posting.
                if (!isAdded()) return;
                llSignOnOffControllerFragmentNonSailingStatus.setBackground(getResources().getDrawable(R.drawable.boattosignon));
                tvSignOnOffControllerFragmentNonSailingStatus.setText(getString(R.string.info_not_entered));
                tvSignOnOffControllerFragmentNonSailingOnOff.setText(getString(R.string.sign_on));
                mProgressDialog.dismiss();
                srlSignOnOffControllerFragment.setRefreshing(false);
            }
        });
        mProgressDialog.dismiss();
        srlSignOnOffControllerFragment.setRefreshing(false);
    }

    /**
     * Shows a modal OK dialog chosen by type: 1 is select a boat, 2 is info not entered, 3 is
     * inactive session, and 4 to 7 share the division-moved message. Any other type gets no
     * message text.
     */
    public void alert(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (type == 1)
            builder.setMessage(getString(R.string.select_a_boat));
        if (type == 2)
            builder.setMessage(getString(R.string.info_not_entered));
        if (type == 3)
            builder.setMessage(getString(R.string.the_session_is_inactive));
        if (type == 4 || type == 5 || type == 6 || type == 7)
            builder.setMessage(getString(R.string.boat_division_has_been_moved));
        // Not cancelable, so the back key and outside taps do not close it. It closes through the
        // OK button's handler.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Type 3 leaves the screen. Types 4 to 7 clear the four boat fields and show boat
                // not selected, so both boat handlers give alert 1 until a refresh fills the
                // fields again. Other types just close the dialog.
                if (type == 3)
                    getActivity().onBackPressed();
                else if (type == 4 || type == 5 || type == 6 || type == 7) {
                    tvSignOnOffControllerFragmentDivision.setText("");
                    tvSignOnOffControllerFragmentClass.setText("");
                    tvSignOnOffControllerFragmentSailno.setText("");
                    tvSignOnOffControllerFragmentSkipper.setText("");
                    llSignOnOffControllerFragmentBoatStatus.setBackground(getResources().getDrawable(R.drawable.boattosignon));
                    tvSignOnOffControllerFragmentBoatStatus.setText(getString(R.string.boat_not_selected));
                    tvSignOnOffControllerFragmentBoatOnOff.setVisibility(View.GONE);
                    dialog.dismiss();
                } else
                    dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears stored session keys. When "previousSessionId" differs from "sessionId", every session
     * key is cleared, except that mode == 1 keeps "sessionId". When mode == 0, every key is cleared
     * whatever the ids are. Example: previous "5", current "7", mode = 1 keeps "7" and clears the
     * rest.
     */
    public void resetSession(int mode) {
        // screenLayout calls mode 2 on every load without a session list, mode 1 before it stores
        // a single non-sailing session, and mode 0 when a stored session has no name.
        if (!pre.getString("previousSessionId").equals(pre.getString("sessionId"))) {
            if (mode != 1)
                pre.putString("sessionId", null);
            pre.putString("previousSessionId", null);
            pre.putString("sessionName", null);
            pre.putString("isSailingSession", null);
            pre.putString("isAuthenticate", null);
            pre.putString("infoId", null);
            pre.putString("userName", null);
        }
        if (mode == 0) {
            pre.putString("sessionId", null);
            pre.putString("previousSessionId", null);
            pre.putString("sessionName", null);
            pre.putString("isSailingSession", null);
            pre.putString("isAuthenticate", null);
            pre.putString("infoId", null);
            pre.putString("userName", null);
        }
    }

    /**
     * Measures each row and gives the list's wrapper a fixed height equal to all the rows plus
     * their dividers. Example: three rows of 40 px with 1 px dividers give 120 + 1 × 2 = 122.
     */
    public void setHeightForListViewLayout() {
        ListAdapter listAdapter = lvSignOnOffControllerFragmentNonSailingInfo.getAdapter();
        // Both measure specs are UNSPECIFIED with size 0, so each row reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, lvSignOnOffControllerFragmentNonSailingInfo);
            view.measure(View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
            // Logs the running total after each row, under a tag that ends in the row index.
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));
        }
        ViewGroup.LayoutParams params = lvSignOnOffControllerFragmentNonSailingInfo.getLayoutParams();
        // count rows have count - 1 dividers between them.
        params.height = totalHeight + (lvSignOnOffControllerFragmentNonSailingInfo.getDividerHeight() * (listAdapter.getCount() - 1));
        llvvSignOnOffControllerFragmentNonSailingInfo.setLayoutParams(params);
        llvvSignOnOffControllerFragmentNonSailingInfo.requestLayout();
    }

    /**
     * Installs the swipe listener and starts the first load.
     */
    private void initializeSwipeRefresh() {
        srlSignOnOffControllerFragment.setOnRefreshListener(this);
        srlSignOnOffControllerFragment.setColorSchemeColors(Color.BLACK);
        // Posted to the view's message queue, so the spinner is turned on once the layout is
        // attached. The first screenLayout runs from here rather than directly in onCreateView.
        srlSignOnOffControllerFragment.post(new Runnable() {
            @Override
            public void run() {
                srlSignOnOffControllerFragment.setRefreshing(true);
                screenLayout();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A swipe reloads everything through the same path as the first load.
        screenLayout();
    }

    /**
     * Resets the screen, chooses the session and mode, starts the status request for that mode,
     * fetches the stored boat's details and binds the click handlers again.
     */
    public void screenLayout() {
        // Hides the no-internet banner and both panels, so that only the branch chosen below
        // reveals one.
        srlSignOnOffControllerFragment.setVisibility(View.VISIBLE);
        rlSignOnOffControllerFragmentNointernet.setVisibility(View.GONE);
        llSignOnOffControllerFragmentBoatInfo.setVisibility(View.GONE);
        llSignOnOffControllerFragmentNonSailingInfo.setVisibility(View.GONE);
        mProgressDialog.show();
        if (getSession != null) {
            if (!getSession.isEmpty()) {
                // A single session from the arguments is used directly, and its arrow is hidden so
                // the session cannot be changed from this screen.
                if (getSession.size() == 1) {
                    tvSignOnOffControllerFragmentSessionName.setText(getSession.get(0).getSessionName());
                    ivSignOnOffControllerFragmentSessionName.setVisibility(View.GONE);
                    if (getSession.get(0).getIsSailingSession().equals("true")) {
                        llSignOnOffControllerFragmentBoatInfo.setVisibility(View.VISIBLE);
                        llSignOnOffControllerFragmentNonSailingInfo.setVisibility(View.GONE);
                        // Stored so that the boat handler, which matches the GetSessions reply
                        // against sessionId, works on this session.
                        pre.putString("sessionId", getSession.get(0).getSessionId());
                        signOnOffStatus();
                    } else {
                        llSignOnOffControllerFragmentBoatInfo.setVisibility(View.GONE);
                        llSignOnOffControllerFragmentNonSailingInfo.setVisibility(View.VISIBLE);
                        // Runs before the new ids are written, so it compares the previous ids. If
                        // they differ, it clears the other session keys but keeps sessionId.
                        resetSession(1);
                        pre.putString("sessionId", getSession.get(0).getSessionId());
                        pre.putString("previousSessionId", getSession.get(0).getSessionId());
                        pre.putString("isAuthenticate", getSession.get(0).getIsAuthenticate());
                        // infoId is cleared, so signedInOutStatus relies on the per-session
                        // previous_infoId key or on its fallback key.
                        pre.putString("infoId", null);
                        signedInOutStatus();
                    }
                }
            } else {
                // An empty list means there is no active session. The dialog and the spinner stop,
                // and only the no-session view is shown.
                mProgressDialog.dismiss();
                srlSignOnOffControllerFragment.setRefreshing(false);
                llSignOnOffControllerFragmentActiveSession.setVisibility(View.GONE);
                llSignOnOffControllerFragmentBoatInfo.setVisibility(View.GONE);
                llSignOnOffControllerFragmentNonSailingInfo.setVisibility(View.GONE);
                nsSignOnOffController.setVisibility(View.GONE);
                llSignOnOffControllerFragmentNoSession.setVisibility(View.VISIBLE);
            }
        } else {
            // With no list passed, mode 2 clears every stored session key whenever the previous
            // and current ids differ.
            resetSession(2);
            if (pre.getString("sessionId").length() != 0) {
                // A stored session without a name is treated as unusable. The prompt to select a
                // session is shown and mode 0 wipes every key.
                if (pre.getString("sessionName").equals("") || pre.getString("sessionName").equals(null)) {
                    tvSignOnOffControllerFragmentSessionName.setText(getString(R.string.select_session));
                    llSignOnOffControllerFragmentBoatInfo.setVisibility(View.GONE);
                    llSignOnOffControllerFragmentNonSailingInfo.setVisibility(View.GONE);
                    resetSession(0);
                } else {
                    tvSignOnOffControllerFragmentSessionName.setText(pre.getString("sessionName"));
                }
                // The arrow is shown on this path, which lets clickListener make the division row
                // open the session picker.
                ivSignOnOffControllerFragmentSessionName.setVisibility(View.VISIBLE);
                // isSailingSession picks the mode. A value other than true or false starts no
                // status request.
                if (pre.getString("isSailingSession").equals("true")) {
                    llSignOnOffControllerFragmentBoatInfo.setVisibility(View.VISIBLE);
                    llSignOnOffControllerFragmentNonSailingInfo.setVisibility(View.GONE);
                    signOnOffStatus();
                } else if (pre.getString("isSailingSession").equals("false")) {
                    llSignOnOffControllerFragmentBoatInfo.setVisibility(View.GONE);
                    llSignOnOffControllerFragmentNonSailingInfo.setVisibility(View.VISIBLE);
                    signedInOutStatus();
                }
            } else {
                // With no stored session, the screen prompts the user to select one and the
                // loading indicators stop. No status request is made.
                tvSignOnOffControllerFragmentSessionName.setText(getString(R.string.select_session));
                mProgressDialog.dismiss();
                srlSignOnOffControllerFragment.setRefreshing(false);
            }
        }
        // Runs on every load, whichever branch was taken above, using the boat id from the club
        // preferences.
        ServiceManager.getInstance(getContext()).makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c400/GetBoatDetails/" + settings.getString("boatBoatId", null), new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                getBoatDetails = new GetBoatDetails(jsonObject);
                // An active boat fills the four fields that the click gates check and stores its
                // division id. An inactive boat empties them and shows boat not selected.
                if (getBoatDetails.getActive()) {
                    pre.putString("divisionid", getBoatDetails.getDivisionId());
                    tvSignOnOffControllerFragmentDivision.setText(getBoatDetails.getDivisionName());
                    tvSignOnOffControllerFragmentClass.setText(getBoatDetails.getClassName());
                    tvSignOnOffControllerFragmentSailno.setText(getBoatDetails.getSailNo());
                    tvSignOnOffControllerFragmentSkipper.setText(getBoatDetails.getSkipperFirstName() + " " + getBoatDetails.getSkipperLastName());
                    tvSignOnOffControllerFragmentCrew.setText(getBoatDetails.getCrewFirstName() + " " + getBoatDetails.getCrewLastName());
                } else {
                    tvSignOnOffControllerFragmentDivision.setText("");
                    tvSignOnOffControllerFragmentClass.setText("");
                    tvSignOnOffControllerFragmentSailno.setText("");
                    tvSignOnOffControllerFragmentSkipper.setText("");
                    llSignOnOffControllerFragmentBoatStatus.setBackground(getResources().getDrawable(R.drawable.boattosignon));
                    tvSignOnOffControllerFragmentBoatStatus.setText(getString(R.string.boat_not_selected));
                    tvSignOnOffControllerFragmentBoatOnOff.setVisibility(View.GONE);
                }
            }

            // A failed boat lookup leaves the fields as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {

            }
        });
        // Handlers are bound after the session arrow's visibility has been set above, because
        // clickListener reads it.
        clickListener();
        // Sets the default look of both panels. They leave it only through the status callbacks or
        // the alert handling.
        llSignOnOffControllerFragmentBoatStatus.setBackground(getResources().getDrawable(R.drawable.boattosignon));
        tvSignOnOffControllerFragmentBoatStatus.setText(getString(R.string.boat_not_selected));
        tvSignOnOffControllerFragmentBoatOnOff.setVisibility(View.GONE);
        llSignOnOffControllerFragmentNonSailingStatus.setBackground(getResources().getDrawable(R.drawable.boattosignon));
        tvSignOnOffControllerFragmentNonSailingStatus.setText(getString(R.string.info_not_entered));
        tvSignOnOffControllerFragmentNonSailingOnOff.setText(getString(R.string.sign_on));
    }

    /**
     * Called when a sign-on or sign-off reply matches none of the known texts. It reloads the
     * stored boat's details and, if the boat is now inactive, shows alert 4, which clears the boat
     * fields. An active boat or a failed request shows nothing.
     */
    public void checkInactiveBoat() {
        ServiceManager.getInstance(getContext()).makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c400/GetBoatDetails/" + settings.getString("boatBoatId", null), new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // Replaces the shared boat details, so later handlers use this reply's boat id and
                // division id.
                getBoatDetails = new GetBoatDetails(jsonObject);
                if (!getBoatDetails.getActive()) {
                    alert(4);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
            }
        });
    }
}
