// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException of Firebase
// Authentication (firebase-auth), which no registry here serves. FirebaseException itself comes
// from the served Play services / Firebase libraries.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Thrown, or handed to onVerificationFailed, for a malformed phone number or a wrong code.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    /**
     * Only a message here; the real exception also takes an error code and extends
     * FirebaseAuthException.
     */
    public FirebaseAuthInvalidCredentialsException(String detailMessage) {
        super(detailMessage);
    }
}
