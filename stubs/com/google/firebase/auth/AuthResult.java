// Stand-in for Firebase Auth (com.google.firebase:firebase-auth)
// com.google.firebase.auth.AuthResult, which is not served here. The result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
