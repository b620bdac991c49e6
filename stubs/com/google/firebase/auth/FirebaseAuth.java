// Stand-in for Firebase Auth (com.google.firebase:firebase-auth)
// com.google.firebase.auth.FirebaseAuth, which is not served here. Signs in with a phone credential when
// its code is the one PhoneAuthProvider sent for its verification id; any other code, and any Google
// credential (no Google account can be checked from here), is refused with
// FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /**
     * Works without FirebaseApp here; Firebase throws when the default app is not initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
            PhoneAuthProvider provider = PhoneAuthProvider.getInstance();
            if (!provider.isKnownVerification(phoneCredential.verificationId)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                        "The verification ID used to create the phone auth credential is invalid."));
            }
            String phoneNumber = provider.verifiedPhoneNumber(phoneCredential);
            if (phoneNumber == null) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                        "The sms verification code used to create the phone auth credential is invalid."));
            }
            final FirebaseUser user = new FirebaseUser(phoneNumber);
            // Held only in memory here; Firebase restores the signed-in user in a new process.
            currentUser = user;
            return Tasks.forResult((AuthResult) new AuthResult() {
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            });
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The " + credential.getProvider() + " credential cannot be checked: no Google account service here."));
    }
}
