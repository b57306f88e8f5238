// Stand-in for com.google.firebase.auth.PhoneAuthProvider of Firebase Authentication
// (firebase-auth), which no registry here serves. verifyPhoneNumber sends no SMS: it makes a
// 6-digit code for a verification id, writes it to the log (tag "PhoneAuthStandIn") as the SMS
// would show it, and calls onCodeSent on the main thread. Tests read the code with
// PhoneAuthProvider.codeFor(verificationId) or PhoneAuthProvider.lastCodeSentTo(phoneNumber).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Phone-number verification: issues codes and the credentials to sign in with them.
 */
public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthStandIn";

    private static PhoneAuthProvider instance;

    /** The latest code sent for each verification id. */
    private static final Map<String, String> codesByVerificationId = new HashMap<>();
    /** The latest code sent to each phone number. */
    private static final Map<String, String> codesByPhoneNumber = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    private PhoneAuthProvider() {
    }

    /**
     * The one instance of the app.
     */
    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    /**
     * "Sends" a code to the number under a new verification id.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * "Sends" a code to the number. A resend with the token of an earlier onCodeSent keeps that
     * verification id and replaces its code, so a screen still holding the first id accepts the
     * new code. A number that is not made of digits (with an optional +, spaces, dashes or
     * brackets) fails with FirebaseAuthInvalidCredentialsException, as the service would.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        // timeout, unit and activity are ignored here; the real method uses the timeout for
        // automatic retrieval and detaches the callbacks when the activity stops.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+?[0-9 ()\\-]*[0-9][0-9 ()\\-]*")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        final String verificationId = token != null && token.verificationId != null
                ? token.verificationId : UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            // Codes stay in these static maps for the life of the process and never expire, unlike
            // codes the real service sends.
            codesByVerificationId.put(verificationId, code);
            codesByPhoneNumber.put(phoneNumber, code);
        }
        Log.i(TAG, "SMS to " + phoneNumber + ": " + code + " is your verification code. (verification id " + verificationId + ")");
        final ForceResendingToken resendingToken = new ForceResendingToken(verificationId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, resendingToken);
            }
        });
    }

    /**
     * Pairs a verification id with the code the user typed.
     */
    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * The latest code sent under the verification id, or null if none was (test accessor).
     */
    public static synchronized String codeFor(String verificationId) {
        return codesByVerificationId.get(verificationId);
    }

    /**
     * The latest code sent to the number exactly as the app passed it, e.g. "+61412345678", or
     * null if none was (test accessor).
     */
    public static synchronized String lastCodeSentTo(String phoneNumber) {
        return codesByPhoneNumber.get(phoneNumber);
    }

    /**
     * What verifyPhoneNumber reports back. Only onCodeSent is ever called with a code here;
     * automatic retrieval (onVerificationCompleted) does not happen.
     */
    public abstract static class OnVerificationStateChangedCallbacks {

        /**
         * The real callbacks also have onCodeAutoRetrievalTimeOut, which this stub lacks and never
         * reports.
         */
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /**
     * Lets a later verifyPhoneNumber resend a code for the same verification. Parcelable, since
     * screens pass it on in their arguments.
     */
    public static class ForceResendingToken implements Parcelable {

        final String verificationId;

        ForceResendingToken(String verificationId) {
            this.verificationId = verificationId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(verificationId);
        }

        public static final Creator<ForceResendingToken> CREATOR = new Creator<ForceResendingToken>() {
            @Override
            public ForceResendingToken createFromParcel(Parcel source) {
                return new ForceResendingToken(source.readString());
            }

            @Override
            public ForceResendingToken[] newArray(int size) {
                return new ForceResendingToken[size];
            }
        };
    }
}
