/*
 * Confirms a phone-verification code with Firebase and, once signed in, fetches an authorization
 * token for the club passed in the fragment arguments. onCreateView reads the resend token and
 * club from the arguments, wires the views, builds the verification callbacks and focuses the code
 * field. The continue button builds a credential from the verification id kept in preferences and
 * the typed code, and a successful sign-in leads to getAuthorizedToken, which requests the token
 * over HTTP and stores it under the club id. The resend link asks for a new SMS, and onCodeSent
 * writes the new verification id back to preferences, which is where the continue button reads it.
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

public class VerifyPasscodeFragment extends Fragment {

    EditText etVerifyPasswordOTPNum;
    Button btnVerifyPasswordContinue;
    TextView tvVerifyPasswordResend, tvVerifyPasswordScreenTitle;
    RelativeLayout rlVerifyPasswordBack;
    /**
     * setupViews reads it, so it must be assigned before setupViews is called.
     */
    View rootView;
    Preferences preference;
    FirebaseAnalytics firebaseAnalytics;
    ProgressDialog mProgressDialog;
    /**
     * Set only by onCodeSent; the continue button reads the preference copy instead of this field.
     */
    String mVerificationId;
    /**
     * Loaded from the "mPhoneNumberWithCode" preference; shown as the screen title and used again
     * when resending the SMS.
     */
    String phoneNumberWithCode;
    /**
     * Starts as the token passed in the arguments and is replaced by each onCodeSent, so a later
     * resend uses the latest token.
     */
    PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private FirebaseAuth mAuth;
    /**
     * Its club id is used both to build the token URL and as the preference key the token is saved
     * under.
     */
    ClubDetail clubDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment must be created with arguments, since getArguments() returning null would
        // throw on the next line.
        Bundle bundle = getArguments();
        mResendToken = bundle.getParcelable("mResendToken");
        clubDetail = (ClubDetail) bundle.getSerializable("club_detail");
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Cancelable, so the user can dismiss the dialog with back while a request is still
        // running.
        mProgressDialog.setCancelable(true);
        rootView = inflater.inflate(R.layout.fragmentverifypasscode, container, false);
        /*--------------track screen analytics-----------------*/
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen(((Activity) getContext()), "VerifyPasscodeFragment", "VerifyPasscodeFragment");
        setupViews();
        // Created after setupViews but before anything reads it; the listeners and callbacks below
        // only use it when an event fires.
        preference = new Preferences(getActivity());
        phoneNumberWithCode = preference.getString("mPhoneNumberWithCode");
        // Starts disabled because the code field is empty; the TextWatcher below re-enables it.
        btnVerifyPasswordContinue.setEnabled(false);
        btnVerifyPasswordContinue.setBackground(getResources().getDrawable(R.drawable.background_button_disabled));
        etVerifyPasswordOTPNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any single character enables the button; the code's length and format are left
                // to Firebase to reject.
                if (etVerifyPasswordOTPNum.length() >= 1) {
                    btnVerifyPasswordContinue.setBackground(getResources().getDrawable(R.drawable.background_button));
                    btnVerifyPasswordContinue.setEnabled(true);
                } else {
                    btnVerifyPasswordContinue.setBackground(getResources().getDrawable(R.drawable.background_button_disabled));
                    btnVerifyPasswordContinue.setEnabled(false);
                }
            }
        });
        // The resend listener uses mCallbacks, which is assigned just below; that works because
        // the field is only read when the link is clicked.
        addListeners();
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked if an invalid request for verification is made,
                // for instance if the phone number format is not valid.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // Every branch shows the exception's localized message; the type checks only
                    // separate the cases.
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;
                // Persisted here because the continue button reads the id from preferences, not
                // from mVerificationId.
                preference.putString("verificationID", mVerificationId);
            }
        };

        mAuth = FirebaseAuth.getInstance();

        tvVerifyPasswordScreenTitle.setText(phoneNumberWithCode);
        etVerifyPasswordOTPNum.requestFocus();
        // Showing the keyboard is deferred 100 ms so it runs after the view has been returned and
        // attached; the getActivity check skips it if the fragment was detached in the meantime.
        etVerifyPasswordOTPNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Context context = getActivity().getApplicationContext();
                    if (context != null) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etVerifyPasswordOTPNum, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }, 100);

        return rootView;
    }

    /**
     * Must run after rootView is inflated and before addListeners, which uses the fields assigned
     * here.
     */
    private void setupViews() {
        etVerifyPasswordOTPNum = (EditText) rootView.findViewById(R.id.edit_text_verify_password_screen_otp_num);
        btnVerifyPasswordContinue = (Button) rootView.findViewById(R.id.button_verify_password_screen_continue);
        tvVerifyPasswordResend = (TextView) rootView.findViewById(R.id.text_view_verify_password_screen_resend);
        tvVerifyPasswordScreenTitle = (TextView) rootView.findViewById(R.id.text_view_verify_password_screen_title);
        rlVerifyPasswordBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_verify_password_screen_back);
    }

    public void addListeners() {

        rlVerifyPasswordBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hide(getActivity(), rlVerifyPasswordBack);
                getActivity().onBackPressed();
            }
        });

        btnVerifyPasswordContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), etVerifyPasswordOTPNum);
                // Shown before the asynchronous sign-in; it is dismissed on the sign-in failure
                // path or when the token request completes.
                mProgressDialog.show();
                // The id is read from the stored preference, not from the mVerificationId field.
                String verificationId = preference.getString("verificationID");
                verifyPhoneNumberWithCode(verificationId, etVerifyPasswordOTPNum.getText().toString());
            }
        });

        tvVerifyPasswordResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), etVerifyPasswordOTPNum);
                // Passes mCallbacks so that the new verification id arrives through onCodeSent.
                Util.resendPhoneSMSForToken(getActivity(), phoneNumberWithCode, mCallbacks,mResendToken);
            }
        });

    }

    /**
     * The listener is bound to the activity, so Firebase drops it when that activity stops; on
     * success the progress dialog stays open while the token is requested.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, fetch the authorization token
                            getAuthorizedToken();
                        } else {
                            mProgressDialog.dismiss();
                            Toast.makeText(getActivity(), "Problem using Phone Authentication",Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        // The credential is only built locally here; whether the code matches is decided by
        // signInWithCredential.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    private void getAuthorizedToken() {
        try {
            ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            // The token request uses the phone number without its country code, stored under a
            // separate preference key.
            String mPhoneNumber = preference.getString("mPhoneNumberWithOutCode");
            String URL = serviceManager.constructAuthenticationURL(1, clubDetail.getClubId(), mPhoneNumber, 10);
            serviceManager.makeRequest(URL, new ServiceManager.RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responsebody) {
                    try {
                        // The whole response body, decoded as UTF-8, is taken as the token; for
                        // club id 42 it is stored under the key "42".
                        String responseAuthorizedToken = new String(responsebody, "UTF-8");
                        preference.putString(String.valueOf(clubDetail.getClubId()), responseAuthorizedToken);
                        // Falls back to tab 0 when no tab has been saved.
                        int selectedTabIndex = preference.getInt("selected_tab",0);
                        Common.showFeedbackMessage(getActivity(), Common.Feedback.AUTHORIZATION_SUCCESSFUL, selectedTabIndex);
                        Common.postTokenDetails(preference, getContext(), true);
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        mProgressDialog.dismiss();
                        Toast.makeText(getActivity().getApplicationContext(), "Authorization Token not successful for " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), "Failed to get Authorized token, "+getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Reached if building the URL or starting the request throws, for example when
            // clubDetail is null.
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
