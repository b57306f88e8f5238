/*
 * Collects a phone number and asks Firebase phone authentication to send a verification code to
 * it. The dial-code field is filled from the SIM country and a dial-code resource array, with +61
 * shown when nothing matches. Next calls verifyPhoneNumber with callbacks built in onCreateView.
 * When the code is sent, onCodeSent pushes SignOnBoatOtpFragment with the verification id, the
 * resend token, the full number and the club and non-sailing values this fragment received. Views
 * are looked up through the static rootView, so onCreateView must inflate it before setupViews,
 * getCountryDialCode or addListeners run.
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
import android.widget.TextView;
import android.widget.Toast;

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
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.Util;

import java.util.concurrent.TimeUnit;

public class SignOnBoatFragment extends Fragment {
    /**
     * Static, so it is shared by every instance, and setupViews always reads from the view
     * inflated most recently.
     */
    public static View rootView;
    RelativeLayout rlSignOnBack;
    EditText etSignOnCountryDialCode, etSignOnPhoneNum;
    Button btnSignOn;
    TextView tvSignOnTitle;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Stays null unless a dial-code entry matches the SIM country.
     */
    String contryDialCode = null;
    Preferences pre;
    String contryId;
    Boolean isInternetPresent = false;
    Connectivity connectivity;
    ProgressDialog mProgressDialog;
    /**
     * Built in onCreateView and passed to verifyPhoneNumber; its onCodeSent is the only way this
     * screen moves on to the code entry screen.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    PhoneAuthProvider.ForceResendingToken mResendToken;
    ClubDetail clubDetail;
    String nonSailingValue;
    int postNonSailing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentsignonboat, container, false);
        // The club detail is not read here; it is only forwarded to the code entry screen in
        // onCodeSent.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            nonSailingValue = bundle.getString("non_sailing_value");
            postNonSailing = bundle.getInt("postnonsailing");
        }
        pre = new Preferences(getContext());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "SignOnBoatFragment", "SignOnBoatFragment");
        // Runs before setupViews below, which is why getCountryDialCode looks up the views itself
        // first.
        getCountryDialCode();
        setupViews();
        addListeners();
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Closes the dialog opened by the Next click; each branch below shows the
                // exception's localized message the same way.
                mProgressDialog.dismiss();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                mProgressDialog.dismiss();
                mResendToken = token;

                // The argument keys below must match the keys SignOnBoatOtpFragment reads in its
                // onCreateView.
                Fragment frag = new SignOnBoatOtpFragment();
                Bundle bundle = new Bundle();

                bundle.putParcelable("mResendToken", mResendToken);
                bundle.putSerializable("club_detail", clubDetail);
                bundle.putString("verificationId", verificationId);
                bundle.putInt("postnonsailing", postNonSailing);
                bundle.putString("non_sailing_value", nonSailingValue);
                // Read again from both fields when the callback runs, so the number passed on is
                // whatever the fields hold at that moment.
                bundle.putString("phoneNumber", etSignOnCountryDialCode.getText().toString() + etSignOnPhoneNum.getText().toString());

                frag.setArguments(bundle);
                // The stored selected tab picks which tab's back stack receives the new fragment.
                int currentTab = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab, frag, null, true);
            }

        };
        etSignOnPhoneNum.requestFocus();
        // The 100 ms delay gives the field time to take focus before the soft keyboard is asked
        // for; the getActivity check skips this if the fragment has been detached by then.
        etSignOnPhoneNum.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    Context context = getActivity().getApplicationContext();
                    if (context != null) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etSignOnPhoneNum, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }, 100);
        // Created here, after the callbacks are set up, and before any click can call show() on
        // it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        return rootView;
    }

    public String getCountryDialCode() {
        setupViews();
        // Default shown when no array entry matches the SIM country.
        etSignOnCountryDialCode.setText("+61");
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Uppercased so it can be compared with the country codes in the resource array.
        contryId = telephonyManager.getSimCountryIso().toUpperCase();
        String[] arrContryCode = getResources().getStringArray(R.array.DialingCountryCode);
        for (int i = 0; i < arrContryCode.length; i++) {
            // Each entry is split at its comma: the part before the comma is the dial code and the
            // part after it is the country code. For example, an entry "+44,GB" and a SIM ISO of
            // "gb" (uppercased to "GB") put "+44" into the field.
            String[] arrDial = arrContryCode[i].split(",");
            if (arrDial[1].trim().equals(contryId.trim())) {
                contryDialCode = arrDial[0];
                etSignOnCountryDialCode.setText(contryDialCode);
                break;
            }
        }
        // Returns null when no entry matched, even though the field still shows +61.
        return contryDialCode;
    }

    public void setupViews() {
        rlSignOnBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_sign_on_back);
        etSignOnCountryDialCode = (EditText) rootView.findViewById(R.id.edit_text_sign_on_country_dial_code);
        etSignOnPhoneNum = (EditText) rootView.findViewById(R.id.edit_text_sign_on_mob_num);
        btnSignOn = (Button) rootView.findViewById(R.id.button_sign_on_next);
        tvSignOnTitle = (TextView) rootView.findViewById(R.id.text_view_sign_on_title);
    }

    public void addListeners() {
        rlSignOnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hide(getActivity(), rlSignOnBack);
                getActivity().onBackPressed();
            }
        });
        btnSignOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only sent when a connection is reported; otherwise only the toast
                // is shown.
                isInternetPresent = connectivity.isConnected(getActivity());

                if (isInternetPresent) {
                    mProgressDialog.show();
                    Util.hideKeyboard(getActivity(), etSignOnPhoneNum);
                    checkIfPhoneNumberExists();
                } else {
                    Toast.makeText(getContext(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void checkIfPhoneNumberExists() {
        String phoneNumberWithCode = etSignOnCountryDialCode.getText().toString() + etSignOnPhoneNum.getText().toString();
        // The number is the dial-code field followed by the phone field, with no separator. The
        // 60-second timeout and the activity are passed along with mCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumberWithCode, 60, TimeUnit.SECONDS, getActivity(), mCallbacks);
    }
}
