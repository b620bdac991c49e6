// Stand-in for Firebase (com.google.firebase:firebase-common)
// com.google.firebase.FirebaseTooManyRequestsException, which is not served here. A request refused for
// coming too often.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String detailMessage) {
        super(detailMessage);
    }
}
