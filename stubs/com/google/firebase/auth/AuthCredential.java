// Stand-in for Firebase Auth (com.google.firebase:firebase-auth)
// com.google.firebase.auth.AuthCredential, which is not served here. What a user signs in with.
package com.google.firebase.auth;

public abstract class AuthCredential {

    public abstract String getProvider();
}
