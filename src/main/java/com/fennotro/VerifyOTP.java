/*
 * Confirms a mobile number by OTP: it reads the number from the MobileNumber extra, asks Firebase
 * phone auth to send a code to it, and signs in with the credential, passing results to
 * OtpToForgotPasswordListener. Firebase's replies arrive through one callbacks object: onCodeSent
 * stores the verification id and resend token and starts an OtpTimer, onVerificationCompleted
 * signs in on its own, and onVerificationFailed raises a toast. Digits come from an in-app
 * keyboard wired to the OtpView. Either a complete code or a keyboard submit calls verifyOtp.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.mukesh.OtpView;
import com.fennotro.patil_recharge.R;
import com.fennotro.views.InAppKeyboard;

import app.ui.text.FormUtils;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OnOtpCompletionListener;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.ui.listeners.OtpTimer;
import app.ui.listeners.OtpToForgotPasswordListener;

import java.util.concurrent.TimeUnit;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

public class VerifyOTP extends AppCompatActivity implements BooleanCallback {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public TextView resendText;
    public LinearLayout resendLayout;

    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * Stays null until the first onCodeSent; verifyOtp builds its credential from it.
     */
    public String verificationId;
    /**
     * Written in onCodeSent and read only by onResendCodeClick, which hands it back to Firebase.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;

    public String mobileNumber = "";
    public TextView countText;
    /**
     * 60000 ms here becomes 60 seconds when divided by 1000 for verifyPhoneNumber, the same figure
     * shown in countText.
     */
    public Long timeoutMillis = 60000L;
    public CountDownTimer countDownTimer;
    /**
     * Set true when a request is issued and false when Firebase completes or fails it; saved and
     * restored under key_verify_in_progress.
     */
    public boolean verifyInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_o_t_p);

        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        firebaseAuth = FirebaseAuth.getInstance();
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verification, PhoneAuthProvider.ForceResendingToken token) {
                // A resend lands here too and overwrites both values, so verifyOtp pairs the typed
                // code with the latest request.
                verificationId = verification;
                resendToken = token;
                // The label is reset to 60 and the resend link hidden before the OtpTimer is built
                // with this activity, 60000 ms and a 1000 ms tick.
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);

                countDownTimer = new OtpTimer(VerifyOTP.this, timeoutMillis, 1000).start();
                countDownTimer.start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Reached when Firebase confirms the number without the user typing; sign-in uses
                // the same listener as a typed code.
                verifyInProgress = false;
                try {
                    firebaseAuth.signInWithCredential(phoneAuthCredential)
                            .addOnCompleteListener(VerifyOTP.this, new OtpToForgotPasswordListener(VerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // A malformed number and too many requests each get their own toast; any other
                // failure only resets verifyInProgress.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(VerifyOTP.this, UiStyles.warning,
                            getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(VerifyOTP.this, UiStyles.error,
                            getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        // Only this extra is needed here; when it is absent or empty, no code is requested.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");

            Boolean verify = false;
            try {
                if (!TextUtils.isEmpty(mobileNumber)) {
                    verify = true;
                } else {
                    verify = false;
                    AppUtils.showToast(VerifyOTP.this, UiStyles.warning,
                            getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (verify) {
                try {
                    // The number gets the +91 country code prepended, e.g. "+91" followed by the
                    // ten digits, and the activity scopes the callbacks to its lifecycle.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, timeoutMillis / 1000, TimeUnit.SECONDS, VerifyOTP.this, callbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.applyClickEffect(resendText);
        // Returning true swallows every touch, so the OtpView never handles taps itself and cannot
        // raise the system keyboard.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Keys pressed on the in-app keyboard are written into the OtpView through this
        // connection; its submit result returns via onBooleanResult.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });
    }

    /**
     * Reuses the saved resend token for the same number; on success onCodeSent fires again and the
     * countdown restarts.
     */
    public void onResendCodeClick(View v) {
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, timeoutMillis / 1000, TimeUnit.SECONDS, this, callbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    /**
     * Rejects an empty field or a length other than six with a warning and refocuses the field;
     * e.g. "1234567" (seven digits) never reaches Firebase.
     */
    public final void verifyOtp() {
        Boolean verify = false;

        if (FormUtils.textViewEquals(otpView, "")) {
            verify = false;
            AppUtils.showToast(VerifyOTP.this, UiStyles.warning, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else if (FormUtils.getEditTextLength(otpView) != 6) {
            verify = false;
            AppUtils.showToast(VerifyOTP.this, UiStyles.warning, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            verify = true;
        }

        if (verify) {
            try {
                // If verificationId is still null, this may throw. The outer catch then logs the
                // error and shows a warning.
                PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, otpView.getText().toString().trim());
                try {
                    firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this, new OtpToForgotPasswordListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(VerifyOTP.this, UiStyles.warning, getResources().getString(R.string.please_enter_valid_otp));
            }
        }
    }

    @Override
    public void onBooleanResult(Boolean response) {
        // Anything but a true submit from the keyboard is ignored.
        if (response) {
            verifyOtp();
        }
    }
}
