// Stand-in for com.google.firebase.auth.AuthResult of Firebase Authentication (firebase-auth),
// which no registry here serves. The result of a successful FirebaseAuth.signInWithCredential;
// the app only checks whether the sign-in task succeeded.
package com.google.firebase.auth;

/**
 * The outcome of a successful sign-in. The app reads nothing from it.
 */
public interface AuthResult {
}
