// Stand-in for Firebase Auth (com.google.firebase:firebase-auth)
// com.google.firebase.auth.FirebaseAuthInvalidCredentialsException, which is not served here. A wrong
// code, an unknown verification or a malformed phone number.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
