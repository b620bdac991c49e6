// Stand-in for Firebase Auth (com.google.firebase:firebase-auth)
// com.google.firebase.auth.PhoneAuthProvider, which is not served here. No SMS can be sent from here:
// verifying a number makes a random 6-digit code, writes it to the log under the tag "SMS" as the
// text message would read, and then tells the callbacks the code was sent (on the main thread).
// FirebaseAuth accepts a credential only with the code last made for its verification id.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final String SMS_TAG = "SMS";

    private final SecureRandom random = new SecureRandom();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String[]> sentCodes = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        // Timeout and unit are not read here; Firebase waits that long for automatic code
        // retrieval.
        sendCode(phoneNumber, activity, callbacks);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken forceResendingToken) {
        // The token is not read: each call makes a new id and code, where Firebase resends for the
        // earlier verification.
        sendCode(phoneNumber, activity, callbacks);
    }

    private void sendCode(final String phoneNumber, Activity activity, final OnVerificationStateChangedCallbacks callbacks) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{7,14}")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect: " + phoneNumber));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (sentCodes) {
            // Entries are never removed, so a code stays valid for any number of sign-ins, unlike
            // Firebase, whose codes expire.
            sentCodes.put(verificationId, new String[]{phoneNumber, code});
        }
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        Log.i(SMS_TAG, "To " + phoneNumber + ": " + code + " is your verification code for " + appName + ".");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onVerificationCompleted is never called here, since no code is ever retrieved
                // automatically.
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /**
     * The phone number the credential's code was sent to, or null when the verification id is
     * unknown or the code is not the one sent.
     */
    String verifiedPhoneNumber(PhoneAuthCredential credential) {
        String[] sent;
        synchronized (sentCodes) {
            sent = sentCodes.get(credential.verificationId);
        }
        return sent != null && sent[1].equals(credential.getSmsCode()) ? sent[0] : null;
    }

    boolean isKnownVerification(String verificationId) {
        synchronized (sentCodes) {
            return sentCodes.containsKey(verificationId);
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        /**
         * Called with the id to build the credential from once the code is sent; the default
         * only logs it.
         */
        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
            // Firebase's default does nothing.
            Log.d("PhoneAuthProvider", "code sent for verification " + verificationId);
        }
    }
}
