/*
 * Collects a phone number for keelboat login, asks the club server whether that number may manage
 * the keelboat, and on approval starts SMS phone verification. onCreateView reads the club detail
 * and the keelboat id and name from the arguments, fills the dial code from the SIM country, wires
 * the views and listeners, and builds the verification callbacks. The login button checks
 * connectivity and calls checkIfPhoneNumberExists. On approval, that method passes the full number
 * and those callbacks to Util.startPhoneNumberVerification. When a code is sent, onCodeSent stores
 * the verification id in preferences and pushes KeelBoatVerifyPasscodeFragment with the resend
 * token, club detail, bare number and, when known, the keelboat id and name.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.Util;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

public class KeelBoatLoginFragment extends Fragment {
    /**
     * setupViews looks views up on it, so it must be inflated before setupViews or
     * getCountryDialCode runs.
     */
    View rootView;//This is just a reference of our root view since to inflate the layout
    RelativeLayout rlKeelBoatLoginBack;
    EditText etKeelBoatLoginCountryDialCode, etKeelBoatLoginPhoneNum;
    Button btnKeelBoatLogin;
    String contryId;
    /**
     * Stays null when no entry in the dialing code array matches the SIM country, so
     * getCountryDialCode then returns null while the field keeps its +61 default.
     */
    String contryDialCode = null;
    Boolean isInternetPresent = false;
    Preferences preference;
    ClubDetail clubDetail;
    String keelBoatId;
    String keelBoatName;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Built in onCreateView, which runs before any button click can reach
     * Util.startPhoneNumberVerification, the call that receives these callbacks.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    PhoneAuthProvider.ForceResendingToken mResendToken;
    String mVerificationId;
    /**
     * Shown when the server check starts. Refusal and failure paths dismiss it directly; on
     * approval it stays up until onVerificationFailed or onCodeSent dismisses it.
     */
    ProgressDialog mProgressDialog;
    /**
     * Both pre and preference wrap Preferences, one built from getContext and one from
     * getActivity, and keys are read and written through either.
     */
    Preferences pre;
    Connectivity connectivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentkeelboatlogin, container, false);//inflate layout
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        actionBar.hide();
        Bundle bundle = getArguments();
        // The club detail must be in the arguments because checkIfPhoneNumberExists calls
        // getClubId on it. The keelboat id may be absent and is then taken from the stored
        // "keelBoatId" preference.
        clubDetail = (ClubDetail) bundle.getSerializable("club_detail");
        keelBoatId = getArguments().getString("KeelBoatId");
        keelBoatName = getArguments().getString("KeelBoatName");
        pre = new Preferences(getContext());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "KeelBoatLoginFragment", "KeelBoatLoginFragment");
        preference = new Preferences(getActivity());
        // getCountryDialCode calls setupViews itself before writing the dial code field. The
        // setupViews call below repeats the same lookups and assigns the same views again.
        getCountryDialCode();
        setupViews();
        addListeners();
        //Callback methods
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                mProgressDialog.dismiss();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                mProgressDialog.dismiss();
                mVerificationId = verificationId;
                mResendToken = forceResendingToken;

                // Saved under "verificationID" because the passcode screen reads the id from
                // preferences when the user taps Continue.
                preference.putString("verificationID", mVerificationId);

                Fragment fragment = new KeelBoatVerifyPasscodeFragment();
                Bundle bundle = new Bundle();
                if (keelBoatId != null) {
                    bundle.putString("KeelBoatId", keelBoatId);
                    bundle.putString("KeelBoatName", keelBoatName);
                }
                // The resend token is passed on so the next screen can ask for a fresh SMS without
                // repeating the server check.
                bundle.putParcelable("mResendToken", mResendToken);
                bundle.putSerializable("club_detail", clubDetail);
                bundle.putString("keelBoatPhoneNum", etKeelBoatLoginPhoneNum.getText().toString());
                fragment.setArguments(bundle);
                // The "selected_tab" preference, defaulting to 0, chooses which tab's stack
                // BackStackManager pushes the passcode screen onto.
                int selectedTab = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack(((AppCompatActivity) getActivity()), selectedTab, fragment, null, true);

            }
        };
        // Open the keyboard when the fragment shows up
        etKeelBoatLoginPhoneNum.requestFocus();
        // The keyboard is requested 100 ms later. The getActivity null check skips the request if
        // the fragment was detached in the meantime.
        etKeelBoatLoginPhoneNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Context viewComponentContext = getActivity().getApplicationContext();
                    if (viewComponentContext != null) {
                        InputMethodManager imm = (InputMethodManager) viewComponentContext.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etKeelBoatLoginPhoneNum, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }, 100);
        // The dialog is created after the callbacks that use it, but before any of them can run,
        // because they fire only after a button click.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        return rootView;
    }

    private void checkIfPhoneNumberExists() {
        // Falls back to the keelboat id that a successful run of the passcode screen stores under
        // "keelBoatId".
        if (keelBoatId == null) {
            keelBoatId = pre.getString("keelBoatId");
        }
        try {
            mProgressDialog.show();
            ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            // The request type is 0 here; the passcode screen calls the same URL builder with 1
            // after Firebase sign-in.
            String url = serviceManager.constructAuthenticationKeelBoatURL(0, clubDetail.getClubId(), etKeelBoatLoginPhoneNum.getText().toString(), keelBoatId);
            serviceManager.makeRequest(url, new ServiceManager.RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        // Drops the first and last characters of the reply. For example, a
                        // 10-character body "\"Refused\"" with its quotes becomes Refused, the
                        // characters at indexes 1 to 8.
                        String message = response.substring(1, response.length() - 1);
                        // Every reply's text is saved under "feedback_message", whether the number
                        // is approved or refused.
                        pre.putString("feedback_message", message);
                        // Approval is recognised only by this fixed sentence appearing in the
                        // reply. Any other text counts as refusal, even with a success status, and
                        // goes to the feedback screen.
                        if (message.contains("Great! Now you are authorised to update the crew list for keelboat")) {
                            // Joins the dial code and number; for example "+61" and "412345678"
                            // give "+61412345678". The passcode screen reads this joined form for
                            // its title and for resends.
                            String phoneNumber = etKeelBoatLoginCountryDialCode.getText().toString() + etKeelBoatLoginPhoneNum.getText().toString();
                            preference.putString("keelBoatPhoneNumberWithCode", phoneNumber);
                            preference.putString("keelBoatPhoneNumberWithoutCode", etKeelBoatLoginPhoneNum.getText().toString());
                            Util.startPhoneNumberVerification(getActivity(), phoneNumber, mCallbacks);
                        } else {
                            int selectedTab = preference.getInt("selected_tab", 0);
                            mProgressDialog.dismiss();
                            Common.showFeedbackMessage(getActivity(), Common.Feedback.message, selectedTab);
                        }
                    } catch (UnsupportedEncodingException e) {
                        int selectedTab = preference.getInt("selected_tab", 0);
                        mProgressDialog.dismiss();
                        Common.showFeedbackMessage(getActivity(), Common.Feedback.AUTHENTICATION_FAILED, selectedTab);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorBytes, final Throwable e) {
                    mProgressDialog.dismiss();
                    int selectedTab = preference.getInt("selected_tab", 0);
                    Common.showFeedbackMessage(getActivity(), Common.Feedback.KEELBOAT_ACCESS_DENIED, selectedTab);
                }
            });
        } catch (final Exception e) {
        }
    }

    /**
     * Returns the dial code for the SIM country, or null, and writes it into the dial code field.
     * Each array entry is split on commas into dial code then ISO code, compared against the
     * upper-cased SIM ISO; for example, an entry "+44,GB" matches a SIM ISO of "gb". The first
     * match wins because of the break.
     */
    public String getCountryDialCode() {
        setupViews();
        etKeelBoatLoginCountryDialCode.setText("+61");
        TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
        contryId = telephonyManager.getSimCountryIso().toUpperCase();
        String[] arrContryCode = getResources().getStringArray(R.array.DialingCountryCode);
        for (int i = 0; i < arrContryCode.length; i++) {
            String[] arrDial = arrContryCode[i].split(",");
            if (arrDial[1].trim().equals(contryId.trim())) {
                contryDialCode = arrDial[0];
                etKeelBoatLoginCountryDialCode.setText(contryDialCode);
                break;
            }
        }
        return contryDialCode;
    }

    /**
     * Only looks views up, so it can run more than once and reassigns the same fields each time.
     */
    public void setupViews() {
        rlKeelBoatLoginBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_keel_boat_login_back);
        etKeelBoatLoginCountryDialCode = (EditText) rootView.findViewById(R.id.edit_text_keel_boat_login_country_dial_code);
        etKeelBoatLoginPhoneNum = (EditText) rootView.findViewById(R.id.edit_text_keel_boat_login_mob_num);
        btnKeelBoatLogin = rootView.findViewById(R.id.button_keel_boat_login_registration);
    }

    public void addListeners() {
        rlKeelBoatLoginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the back row through Util.hide before handing control to the activity's
                // back handling.
                Util.hide(getActivity(), rlKeelBoatLoginBack);
                getActivity().onBackPressed();
            }
        });
        btnKeelBoatLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked again on each tap, and the server is contacted only
                // while a connection is present.
                isInternetPresent = Connectivity.isConnected(getActivity());
                if (isInternetPresent) {
                    Util.hideKeyboard(getActivity(), etKeelBoatLoginPhoneNum);
                    checkIfPhoneNumberExists();
                } else {
                    Toast.makeText(getContext(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
