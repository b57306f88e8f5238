// Stand-in for com.google.firebase.auth.PhoneAuthCredential of Firebase Authentication
// (firebase-auth), which no registry here serves. Made by PhoneAuthProvider.getCredential and
// checked by FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

/**
 * A verification id paired with the code the user typed.
 */
public class PhoneAuthCredential {

    final String verificationId;
    final String smsCode;

    /**
     * The real credential exposes getSmsCode and is Parcelable; this stub has neither.
     */
    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
