// Stand-in for Firebase Auth (com.google.firebase:firebase-auth)
// com.google.firebase.auth.FirebaseUser, which is not served here. The signed-in user; a user signed in
// by phone has only a phone number.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isEmailVerified() {
        return false;
    }
}
