/*
 * Checks the SMS code for the number entered on the previous screen and signs the user in with
 * Firebase. Continue stays disabled until at least one character has been typed. It then builds a
 * credential from the newest verification id and the typed code. After a successful sign-in, the
 * stored boatAuthFirstTime flag picks the next step. When the flag is 1, it stages club-scoped
 * preferences, posts the boat detail, and on the server's success message saves the number, shows
 * feedback, clears the stored boat selection and commits. Otherwise it saves the number and pushes
 * SignOnBoatFeedbackFragment. Resend re-requests the code through Util, and its callbacks replace
 * the id and token used later.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignOnBoatOtpFragment extends Fragment {
    /**
     * Static and shared by every instance; setupViews looks up its views in whichever view was
     * inflated last.
     */
    public static View rootView;
    EditText etSignOnBoatOTPNum;
    Button btnSignOnBoatOTPContinue;
    TextView tvSignOnBoatOTPResend;
    TextView tvSignOnBoatOTPScreenTitle;
    RelativeLayout rlSignOnBoatOTPBack;
    FirebaseAnalytics firebaseAnalytics;
    Preferences pre;
    ProgressDialog mProgressDialog;
    String verificationId;
    String phoneNumberWithCode;
    String nonSailingValue;
    private FirebaseAuth mAuth;
    String phoneNumber;
    JSONArray arrayNonSailingValue;
    /**
     * Null until a resend's onCodeSent fills it; until then the id passed in the arguments is
     * used.
     */
    String mVerificationId;
    PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    ClubDetail clubDetail;
    int postNonSailing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // These keys are the ones SignOnBoatFragment writes in its onCodeSent.
        mResendToken = bundle.getParcelable("mResendToken");
        clubDetail = (ClubDetail) bundle.getSerializable("club_detail");
        verificationId = bundle.getString("verificationId");
        if (bundle != null) {
            nonSailingValue = bundle.getString("non_sailing_value");
            postNonSailing = bundle.getInt("postnonsailing");
            phoneNumber = bundle.getString("phoneNumber");
            if (nonSailingValue != null) {
                try {
                    // A value that does not parse leaves arrayNonSailingValue null; the stack
                    // trace is printed and setup continues.
                    arrayNonSailingValue = new JSONArray(nonSailingValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only the resend path's onCodeSent dismisses this dialog.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        rootView = inflater.inflate(R.layout.fragmentsignonboatotp, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "SignOnBoatOtpFragment", "SignOnBoatOtpFragment");
        setupViews();
        pre = new Preferences(getActivity());
        // The full number, dial code included, used for the title, resends, the server post and
        // the saved preference.
        phoneNumberWithCode = phoneNumber;
        // Starts disabled so an empty code cannot be submitted; afterTextChanged below enables it.
        btnSignOnBoatOTPContinue.setEnabled(false);
        btnSignOnBoatOTPContinue.setBackground(getResources().getDrawable(R.drawable.background_button_disabled));
        etSignOnBoatOTPNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One character is enough to enable Continue; clearing the field disables it again
                // and restores the disabled background.
                if (etSignOnBoatOTPNum.length() >= 1) {
                    btnSignOnBoatOTPContinue.setBackground(getResources().getDrawable(R.drawable.background_button));
                    btnSignOnBoatOTPContinue.setEnabled(true);
                } else {
                    btnSignOnBoatOTPContinue.setBackground(getResources().getDrawable(R.drawable.background_button_disabled));
                    btnSignOnBoatOTPContinue.setEnabled(false);
                }
            }
        });
        addListeners();
        // Used only by the resend link; a new code updates the token and mVerificationId so the
        // next Continue checks against the latest request.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Each failure branch shows the exception's localized message in the same way.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCodeSent(String verificationIdTemp, PhoneAuthProvider.ForceResendingToken token) {
                mProgressDialog.dismiss();
                mResendToken = token;
                mVerificationId = verificationIdTemp;
            }
        };
        // Must be set before Continue can be pressed, because signInWithPhoneAuthCredential uses
        // it.
        mAuth = FirebaseAuth.getInstance();
        tvSignOnBoatOTPScreenTitle.setText(phoneNumberWithCode);
        etSignOnBoatOTPNum.requestFocus();
        // The short delay lets the field take focus before the keyboard is requested; it does
        // nothing if the fragment is detached by then.
        etSignOnBoatOTPNum.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    Context context = getActivity().getApplicationContext();
                    if (context != null) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etSignOnBoatOTPNum, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }, 100);
        return rootView;
    }

    private void setupViews() {
        etSignOnBoatOTPNum = (EditText) rootView.findViewById(R.id.edit_text_sign_on_boat_otp_num);
        btnSignOnBoatOTPContinue = (Button) rootView.findViewById(R.id.button_sign_on_boat_otp_continue);
        tvSignOnBoatOTPResend = (TextView) rootView.findViewById(R.id.text_view_sign_on_boat_otp_resend);
        tvSignOnBoatOTPScreenTitle = (TextView) rootView.findViewById(R.id.text_view_sign_on_boat_otp_screen_title);
        rlSignOnBoatOTPBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_sign_on_boat_otp_back);
    }

    public void addListeners() {
        rlSignOnBoatOTPBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hide(getActivity(), rlSignOnBoatOTPBack);
                getActivity().onBackPressed();
            }
        });
        btnSignOnBoatOTPContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), etSignOnBoatOTPNum);
                // After a resend, the code belongs to the verification id of the latest onCodeSent.
                verifyPhoneNumberWithCode(mVerificationId != null ? mVerificationId : verificationId, etSignOnBoatOTPNum.getText().toString());
            }
        });
        tvSignOnBoatOTPResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(getActivity(), etSignOnBoatOTPNum);
                // Sends the stored resend token along with mCallbacks, so the result comes back
                // through the callbacks built in onCreateView.
                Util.resendPhoneSMSForToken(getActivity(), phoneNumberWithCode, mCallbacks, mResendToken);
            }
        });
    }

    /**
     * The credential pairs the given verification id with the typed code.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Passing the activity ties the completion listener to that activity's lifecycle.
        mAuth.signInWithCredential(credential).
                addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Any sign-in failure, such as a wrong code, only shows the generic toast,
                        // and the user stays on this screen.
                        if (task.isSuccessful()) {
                            int currentTab = pre.getInt("selected_tab", 0);
                            // A value of 1 selects the post-to-server path; any other value,
                            // including the default 0, selects the feedback-screen path.
                            final int postBoatAuthFirstTime = pre.getInt("boatAuthFirstTime", 0);
                            if (postBoatAuthFirstTime == 1) {
                                // The flag is reset before the post result is known, so a later
                                // sign-in takes the other path even if this post fails.
                                pre.putInt("boatAuthFirstTime", 0);
                                // Edits go to a preferences file named per club; for example, club
                                // id 12 uses "Clubid_12".
                                SharedPreferences clubPreferences = getActivity().getSharedPreferences("Clubid_" + Integer.toString(clubDetail.getClubId()), Context.MODE_PRIVATE);
                                SharedPreferences.Editor prefEditor = clubPreferences.edit();
                                // The keys combine the session id and the club id. With session
                                // "abc" and club 12 this writes "previous_divisionId_abc_12",
                                // "abc_boatDivisionid" and "abc_boatBoatId". These values are read
                                // now, before the success handler clears them.
                                prefEditor.putString("previous_divisionId_" + pre.getString("sessionId") + "_" + clubDetail.getClubId(), pre.getString("divisionid"));
                                prefEditor.putString(pre.getString("sessionId") + "_boatDivisionid", pre.getString("divisionid"));
                                prefEditor.putString(pre.getString("sessionId") + "_boatBoatId", pre.getString("boatId"));
                                prefEditor.putString("boatBoatId", pre.getString("boatId"));
                                // This sends the number just verified. It is saved only after
                                // the server reports success.
                                Common.postBoatDetail(getContext(),
                                        phoneNumberWithCode, pre.getString("boatId"),
                                        pre.getString("sessionId"), "True", pre.getString("divisionid"),
                                        new ServiceManager.PostRequestListener() {
                                            @Override
                                            public void onSuccess(String message) {
                                                // Success is decided by this substring in the
                                                // response text; any other response is parsed as
                                                // JSON with a "Message" field, and that field is
                                                // shown.
                                                if (message.contains("Successfully Signed On")) {
                                                    // The number is saved only when the server confirms
                                                    // the sign-on.
                                                    pre.putString("boatSigninPhoneNumber", phoneNumberWithCode);
                                                    Common.showFeedbackMessage(getActivity(),
                                                            Common.Feedback.SUCCESSFULLY_SIGNEDON, currentTab);
                                                    // Clears the stored division, class, sail, skipper
                                                    // and boat choices only after they have been used
                                                    // for the keys and the post above.
                                                    pre.putString("divisionid", null);
                                                    pre.putString("divisionName", null);
                                                    pre.putString("classId", null);
                                                    pre.putString("className", null);
                                                    pre.putString("sailNo", null);
                                                    pre.putString("skipperId", null);
                                                    pre.putString("skipperFirstName", null);
                                                    pre.putString("skipperLastName", null);
                                                    pre.putString("boatId", null);
                                                    // The staged club-scoped edits are written only
                                                    // here, so a failed or unrecognised response leaves
                                                    // that file unchanged.
                                                    prefEditor.commit();
                                                } else {
                                                    // A response that is not JSON, or has no "Message"
                                                    // field, shows nothing and only prints the stack
                                                    // trace.
                                                    try {
                                                        JSONObject jObject = new JSONObject(message);
                                                        String message_body = jObject.getString("Message");
                                                        Toast.makeText(getContext(), message_body, Toast.LENGTH_SHORT).show();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(String message) {
                                                // Failure text is handled like an unrecognised
                                                // success: the "Message" field is shown, or nothing
                                                // if parsing fails.
                                                try {
                                                    JSONObject jObject = new JSONObject(message);
                                                    String message_body = jObject.getString("Message");
                                                    Toast.makeText(getContext(), message_body, Toast.LENGTH_SHORT).show();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            } else {
                                // On this path the number is saved as soon as Firebase sign-in
                                // succeeds, without a server call.
                                pre.putString("boatSigninPhoneNumber", phoneNumberWithCode);
                                Bundle bundle = new Bundle();
                                Fragment fragment = new SignOnBoatFeedbackFragment();
                                // Passes 2 under "data" to the feedback screen along with the club
                                // detail.
                                bundle.putInt("data", 2);
                                bundle.putSerializable("club_detail", clubDetail);
                                fragment.setArguments(bundle);
                                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), currentTab, fragment, null, true);
                            }
                        } else {
                            // The message text is fixed and does not include the task's exception.
                            Toast.makeText(getActivity(), "Problem using Phone Authentication", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Shows a dialog that cannot be cancelled; its OK button is the only way to close it.
     */
    public void alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.the_session_is_inactive));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each of these four calls goes back one step, so OK leaves this screen and the
                // three before it.
                getActivity().onBackPressed();
                getActivity().onBackPressed();
                getActivity().onBackPressed();
                getActivity().onBackPressed();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
