/*
 * Registers a club member by phone number. It first asks the server whether the entered number
 * belongs to the club, then starts phone verification and, once a code is sent, opens
 * VerifyPasscodeFragment on the selected tab's stack. onCreateView binds the views, fills the dial
 * code from the SIM country, attaches listeners, builds the verification callbacks and creates the
 * progress dialog. A register click runs checkIfPhoneNumberExists, whose success path stores both
 * phone forms in preferences and starts verification with mCallbacks. The numbers and the
 * verification id are shared with later screens only through preferences and fragment arguments.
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

/**
 * Description :	MemberRegistrationFragment registers a member by verifying their phone number
 */
public class MemberRegistrationFragment extends Fragment {
    RelativeLayout rlMemberRegBack;
    EditText etMemberRegCountryDialCode, etMemberRegPhoneNum;
    Button btnMemberReg;
    ProgressDialog mProgressDialog;
    /**
     * Set in onCreateView; setupViews binds against it.
     */
    View rootView;
    /**
     * SIM country ISO code in upper case, compared against the dialing-code table.
     */
    String contryId;
    /**
     * Stays null unless a table entry matches the SIM country.
     */
    String contryDialCode;
    /**
     * Both wrap preferences from the same context; pre is read only for the selected tab when a
     * code is sent.
     */
    Preferences preference, pre;
    FirebaseAnalytics firebaseAnalytics;
    Connectivity connectivity;
    /**
     * Refreshed on every register click and never read elsewhere.
     */
    Boolean isInternetPresent;
    ClubDetail clubDetail;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Filled by onCodeSent and passed to the next fragment in its arguments.
     */
    PhoneAuthProvider.ForceResendingToken mResendToken;
    String mVerificationId;

    public MemberRegistrationFragment() {
        contryDialCode = null;
        isInternetPresent = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentmemberregistration, container, false);
        //Hide the action bar on this screen
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        //get club detail from fragment arguments
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        pre = new Preferences(getContext());
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "MemberRegistrationFragment", "MemberRegistrationFragment");
        preference = new Preferences(getActivity());
        // Binds the views itself before writing the dial code, so the setupViews call that follows
        // rebinds the same fields.
        getCountryDialCode();
        setupViews();
        addListeners();
        // These callbacks must exist before a verification can start. They are built before
        // onCreateView returns, so a click cannot run ahead of them.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Instant verification and auto-retrieval are not handled here.
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Every failure type dismisses the dialog and shows the exception's localized
                // message in a long toast.
                mProgressDialog.dismiss();
                // This callback is invoked in response to invalid requests for verification, e.g. an invalid phone number.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                // Show a message
                else {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                mProgressDialog.dismiss();
                mVerificationId = verificationId;
                mResendToken = token;
                // The verification id goes to preferences, while the resend token and club detail
                // go into the next fragment's arguments.
                preference.putString("verificationID", mVerificationId);
                Fragment fragment = new VerifyPasscodeFragment();
                Bundle b = new Bundle();
                b.putParcelable("mResendToken", mResendToken);
                b.putSerializable("club_detail", clubDetail);
                fragment.setArguments(b);
                int selectedTab = pre.getInt("selected_tab", 0);
                // The passcode screen is pushed onto the stack of the tab stored as selected_tab,
                // or tab 0 when none is stored.
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
            }
        };
        etMemberRegPhoneNum.requestFocus();
        // The keyboard is requested 100 ms later. The activity check skips this if the fragment
        // has been detached by then.
        etMemberRegPhoneNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    Context context = getActivity().getApplicationContext();
                    if(context != null) {
                        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(etMemberRegPhoneNum, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }, 100);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Cancelable, so the user can close the dialog while the server or verification step is
        // still pending.
        mProgressDialog.setCancelable(true);
        return rootView;
    }

    /* check phone is number Registered */
    private void checkIfPhoneNumberExists() {
        try {
            // On success the dialog stays up until a verification callback dismisses it.
            mProgressDialog.show();
            final ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            String requestURL = serviceManager.constructAuthenticationURL(0, clubDetail.getClubId(), etMemberRegPhoneNum.getText().toString(), 10);
            // Any success response counts as a registered number; the response body is not read.
            serviceManager.makeRequest(requestURL,
                    new ServiceManager.RequestListener() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            try {
                                // The full number joins the dial-code field with the local number,
                                // so "+61" and "412345678" give "+61412345678". Both this and the
                                // bare number are saved.
                                String mPhoneNum = etMemberRegCountryDialCode.getText().toString() + etMemberRegPhoneNum.getText().toString();
                                preference.putString("mPhoneNumberWithCode", mPhoneNum);
                                preference.putString("mPhoneNumberWithOutCode", etMemberRegPhoneNum.getText().toString());
                                Util.startPhoneNumberVerification(getActivity(), mPhoneNum, mCallbacks);
                            } catch (Exception e) {
                                // If starting verification throws, the user sees an
                                // authentication-failed message for the current tab.
                                int selectedTab = preference.getInt("selected_tab", 0);
                                Common.showFeedbackMessage(getActivity(), Common.Feedback.AUTHENTICATION_FAILED, selectedTab);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            // Every request failure, whatever its status code, is reported as an
                            // unregistered number.
                            mProgressDialog.dismiss();
                            int selectedTab = preference.getInt("selected_tab", 0);
                            Common.showFeedbackMessage(getActivity(), Common.Feedback.NUMBER_NOT_REGISTERED, selectedTab);
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /* Get Country Dial Code From Telephony Manager */
    public String getCountryDialCode() {
        setupViews(); // Views must be bound before the dial code is set
        // "+61" stays in the field when no table entry matches the SIM country.
        etMemberRegCountryDialCode.setText("+61");
        TelephonyManager telephonyManager = (TelephonyManager) getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        contryId = telephonyManager.getSimCountryIso().toUpperCase();
        // Each entry is split on commas: part 0 is the dial code and part 1 the country ISO. An
        // entry without a comma would throw here.
        String[] arrContryCode = this.getResources().getStringArray(R.array.DialingCountryCode);
        for (int i = 0; i < arrContryCode.length; i++) {
            String[] arrDial = arrContryCode[i].split(",");
            // The first matching entry wins and ends the search.
            if (arrDial[1].trim().equals(contryId.trim())) {
                contryDialCode = arrDial[0];
                etMemberRegCountryDialCode.setText(contryDialCode);
                break;
            }
        }
        // Returns null when nothing matched, while the field still shows the default code.
        return contryDialCode;
    }

    /* Find all views by id */
    public void setupViews() {
        // rootView must already be inflated; getCountryDialCode relies on this binding.
        rlMemberRegBack = rootView.findViewById(R.id.relative_layout_member_reg_back);
        etMemberRegCountryDialCode = rootView.findViewById(R.id.edit_text_member_reg_country_dial_code);
        etMemberRegPhoneNum = rootView.findViewById(R.id.edit_text_member_reg_mob_num);
        btnMemberReg = rootView.findViewById(R.id.button_member_reg_registration);
    }

    /* All views on click listeners added in this method. */
    public void addListeners() {
        rlMemberRegBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hide(getActivity(), rlMemberRegBack);
                getActivity().onBackPressed();
            }
        });

        btnMemberReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on every tap; without a connection only a toast is shown
                // and no request is sent.
                isInternetPresent = Connectivity.isConnected(getActivity());
                if (isInternetPresent) {
                    // The keyboard is hidden before the request so the progress dialog is not
                    // covered.
                    Util.hideKeyboard(getActivity(), etMemberRegPhoneNum);
                    checkIfPhoneNumberExists();
                } else {
                    Toast.makeText(getContext(), getString(R.string.check_connection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
