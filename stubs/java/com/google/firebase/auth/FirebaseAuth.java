// Stand-in for com.google.firebase.auth.FirebaseAuth of Firebase Authentication (firebase-auth),
// which no registry here serves. Signing in with a phone credential succeeds when the code is the
// one PhoneAuthProvider "sent" for that verification id; nothing is sent to any service.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Phone sign-in, checked locally against the codes PhoneAuthProvider has issued.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    /**
     * The one instance of the app.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Returns an already completed task: successful when the credential's code is the latest one
     * sent for its verification id, failed with FirebaseAuthInvalidCredentialsException
     * otherwise (wrong code, unknown id or no credential). Listeners added with an activity are
     * called on the main thread, as with the real library.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        // A null credential gives a failed task here, whereas the real method throws on null.
        String expectedCode = credential == null ? null : PhoneAuthProvider.codeFor(credential.verificationId);
        if (expectedCode != null && expectedCode.equals(credential.smsCode)) {
            AuthResult result = new AuthResult() {
            };
            return Tasks.forResult(result);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                "The sms verification code used to create the phone auth credential is invalid."));
    }
}
