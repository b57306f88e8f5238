/*
 * Takes the SMS code for keelboat login, signs in to Firebase with it, then fetches and stores an
 * authorisation token for the keelboat from the club server. onCreateView reads the resend token,
 * club detail, keelboat id and name, and bare phone number from the arguments. It reads the full
 * number from preferences for the title and resends, and keeps Continue disabled until the code
 * field has text. Continue builds a credential from the verification id stored in preferences and
 * the typed code, and a successful sign-in leads to getAuthorizedToken. Resend asks
 * Util.resendPhoneSMSForToken for a new SMS, and onCodeSent overwrites the stored verification id
 * so the next Continue uses the new one.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.Util;

import cz.msebera.android.httpclient.Header;

public class KeelBoatVerifyPasscodeFragment extends Fragment {
    /**
     * Assigned in every onCreateView before setupViews reads views from it. Because it is static,
     * one value is shared by all instances of this fragment.
     */
    public static View rootView;//This is just a reference of our root view since to inflate the layout
    RelativeLayout rlKeelBoatVerifyPasswordBack;
    TextView tvKeelBoatVerifyPasswordScreenTitle, tvKeelBoatVerifyPasswordResend;
    EditText etKeelBoatVerifyPasswordOTPNum;
    Button btnKeelBoatVerifyPasswordContinue;
    FirebaseAnalytics firebaseAnalytics;
    ClubDetail clubDetail;
    String keelBoatId;
    /**
     * phoneNumberWithCode is the full number the login screen saved under
     * "keelBoatPhoneNumberWithCode"; keelBoatPhoneNum below is the same number without the dial
     * code.
     */
    String keelBoatName, phoneNumberWithCode;
    //Firebase
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private FirebaseAuth mAuth;
    /**
     * Starts as the token handed over by the login screen and is replaced whenever a resend
     * triggers onCodeSent, so later resends use the newest token.
     */
    PhoneAuthProvider.ForceResendingToken mResendToken;
    String mVerificationId;
    Preferences preference;
    /**
     * The bare number from the arguments, sent to the server in the token request.
     */
    String keelBoatPhoneNum;
    ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentkeelboatverifypasscode, container, false);
        Bundle bundle = getArguments();
        mResendToken = bundle.getParcelable("mResendToken");
        clubDetail = (ClubDetail) bundle.getSerializable("club_detail");
        // The keelboat id and name are null when the login screen had no id; getAuthorizedToken
        // then reads both from preferences.
        keelBoatId = getArguments().getString("KeelBoatId");
        keelBoatName = getArguments().getString("KeelBoatName");
        keelBoatPhoneNum = getArguments().getString("keelBoatPhoneNum");
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "KeelBoatVerifyPasscodeFragment", "KeelBoatVerifyPasscodeFragment");
        setupViews();
        preference = new Preferences(getActivity());
        phoneNumberWithCode = preference.getString("keelBoatPhoneNumberWithCode");
        // Continue starts disabled with the disabled background, and the watcher below always
        // switches the state and the background together.
        btnKeelBoatVerifyPasswordContinue.setEnabled(false);
        btnKeelBoatVerifyPasswordContinue.setBackground(getResources().getDrawable(R.drawable.background_button_disabled));
        etKeelBoatVerifyPasswordOTPNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty input enables Continue, with no check on the code's length. For
                // example, "1" enables it and clearing the field to empty disables it.
                if (etKeelBoatVerifyPasswordOTPNum.length() >= 1) {
                    btnKeelBoatVerifyPasswordContinue.setBackground(getResources().getDrawable(R.drawable.background_button));
                    btnKeelBoatVerifyPasswordContinue.setEnabled(true);
                } else {
                    btnKeelBoatVerifyPasswordContinue.setBackground(getResources().getDrawable(R.drawable.background_button_disabled));
                    btnKeelBoatVerifyPasswordContinue.setEnabled(false);
                }
            }
        });
        addListeners();
        //Firebase
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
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
                mVerificationId = verificationId;
                mResendToken = forceResendingToken;
                // Persisting the new id matters because Continue reads "verificationID" from
                // preferences, not from the field.
                preference.putString("verificationID", mVerificationId);
            }
        };
        // mAuth must be set before Continue is tapped; this happens here, since taps can only come
        // after onCreateView returns.
        mAuth = FirebaseAuth.getInstance();
        tvKeelBoatVerifyPasswordScreenTitle.setText(phoneNumberWithCode);
        // Open the keyboard when the fragment shows up
        etKeelBoatVerifyPasswordOTPNum.requestFocus();
        etKeelBoatVerifyPasswordOTPNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Context viewComponentContext = getActivity().getApplicationContext();
                    if (viewComponentContext != null) {
                        InputMethodManager imm = (InputMethodManager) viewComponentContext.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etKeelBoatVerifyPasswordOTPNum, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }, 100);
        return rootView;
    }

    private void setupViews() {
        etKeelBoatVerifyPasswordOTPNum = (EditText) rootView.findViewById(R.id.edit_text_keel_boat_verify_password_screen_otp_num);
        btnKeelBoatVerifyPasswordContinue = (Button) rootView.findViewById(R.id.button_keel_boat_verify_password_screen_continue);
        tvKeelBoatVerifyPasswordResend = (TextView) rootView.findViewById(R.id.text_view_keel_boat_verify_password_screen_resend);
        tvKeelBoatVerifyPasswordScreenTitle = (TextView) rootView.findViewById(R.id.text_view_keel_boat_verify_password_screen_title);
        rlKeelBoatVerifyPasswordBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_keel_boat_verify_password_screen_back);
    }

    public void addListeners() {
        rlKeelBoatVerifyPasswordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hide(getActivity(), rlKeelBoatVerifyPasswordBack);
                getActivity().onBackPressed();
            }
        });
        btnKeelBoatVerifyPasswordContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), etKeelBoatVerifyPasswordOTPNum);
                // The dialog is dismissed when sign-in fails, when the token request fails, or
                // after the token is stored.
                mProgressDialog.show();
                // Reads whichever id was saved last, by the login screen or by a resend here.
                String mVerificationId = preference.getString("verificationID");
                verifyPhoneNumberWithCode(mVerificationId, etKeelBoatVerifyPasswordOTPNum.getText().toString());
            }
        });
        tvKeelBoatVerifyPasswordResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), etKeelBoatVerifyPasswordOTPNum);
                Util.resendPhoneSMSForToken(getActivity(), phoneNumberWithCode, mCallbacks, mResendToken);
            }
        });
    }

    /**
     * Tying the listener to the activity means the Tasks library removes it when that activity
     * stops. Success goes on to the token request, and failure dismisses the dialog and shows a
     * toast.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
         mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            getAuthorizedToken();
                        } else {
                            mProgressDialog.dismiss();
                            // Sign in failed, display a message
                            Toast.makeText(getActivity(), "Problem using Phone Authentication", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void verifyPhoneNumberWithCode(String id, String code) {
        // The credential pairs the id with the typed code. Whether the code is correct is only
        // known when sign-in completes.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(id, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Asks the server, with request type 1, for a token for this club, bare number and keelboat,
     * falling back to the stored keelboat id and name when the arguments had none.
     */
    private void getAuthorizedToken() {
        try {
            ServiceManager serviceManager;
            serviceManager = ServiceManager.getInstance(getContext());
            String url = "";
            if (keelBoatId == null) {
                keelBoatId = preference.getString("keelBoatId");
                keelBoatName = preference.getString("keelBoatName");
            }
            url = serviceManager.constructAuthenticationKeelBoatURL(1, clubDetail.getClubId(), keelBoatPhoneNum, keelBoatId);
            serviceManager.makeRequest(url, new ServiceManager.RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        // The token is stored under the keelboat id itself, so each keelboat keeps
                        // its own. "keelBoatId" and "keelBoatName" then record the latest boat.
                        preference.putString(keelBoatId, response);
                        preference.putString("keelBoatId", keelBoatId);
                        preference.putString("keelBoatName", keelBoatName);
                        int selectedTab = preference.getInt("selected_tab", 0);
                        // After saving the token, shows the feedback screen for the current tab,
                        // then calls Common.postTokenDetails with the preferences and true.
                        Common.showFeedbackMessage(getActivity(), Common.Feedback.message, selectedTab);
                        Common.postTokenDetails(preference, getContext(), true);
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        mProgressDialog.dismiss();
                        Toast.makeText(getActivity().getApplicationContext(), "Authorization Token not successful for " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorBytes, final Throwable e) {
                    // Any HTTP failure dismisses the dialog and shows the same try-again toast
                    // whatever the status code.
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), "Failed to get Authorized token, " + getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
