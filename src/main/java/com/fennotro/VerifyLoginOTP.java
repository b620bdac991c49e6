/*
 * Runs the login OTP step: it takes a mobile number and password from the launching intent, asks
 * Firebase phone auth to send a code to that number, and signs in with the resulting credential.
 * Firebase answers through one callbacks object: onCodeSent saves the verification id and resend
 * token and starts a 60-second countdown, onVerificationCompleted signs in without typed input,
 * and onVerificationFailed shows a toast. Codes are typed on an in-app keyboard bound to the
 * OtpView. A full code or a keyboard submit both lead to verifyOtp, and every sign-in result goes
 * to LoginOtpVerifyListener.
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
import app.ui.listeners.LoginOtpTimer;
import app.ui.listeners.LoginOtpVerifyListener;

import java.util.concurrent.TimeUnit;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

public class VerifyLoginOTP extends AppCompatActivity implements BooleanCallback {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public TextView resendText;
    public LinearLayout resendLayout;

    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * Null until onCodeSent runs; verifyOtp pairs it with the typed code.
     */
    public String verificationId;
    public PhoneAuthProvider.ForceResendingToken resendToken;

    public String mobileNumber = "", password = "";
    public TextView countText;
    /**
     * Divided by 1000 it gives the 60-second timeout passed to Firebase, matching the "60" written
     * into countText.
     */
    public Long timeoutMillis = 60000L;
    public CountDownTimer countDownTimer;
    /**
     * True between issuing a request and Firebase completing or failing it; it survives recreation
     * through the saved-state bundle.
     */
    public boolean verifyInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_o_t_p);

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
                // Every successful send, including a resend, replaces the id and token, so
                // verifyOtp builds its credential against the newest request.
                verificationId = verification;
                resendToken = token;
                // After the resend link is swapped for the countdown layout, the timer is built
                // with this activity, the 60000 ms length and a 1000 ms tick.
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);

                countDownTimer = new LoginOtpTimer(VerifyLoginOTP.this, timeoutMillis, 1000).start();
                countDownTimer.start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Firebase may verify the number without any typed code; the credential it
                // supplies is used to sign in directly.
                verifyInProgress = false;
                try {
                    firebaseAuth.signInWithCredential(phoneAuthCredential)
                            .addOnCompleteListener(VerifyLoginOTP.this, new LoginOtpVerifyListener(VerifyLoginOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Only a malformed-number error and request throttling show a toast; other
                // failures just clear verifyInProgress.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(VerifyLoginOTP.this, UiStyles.warning,
                            getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(VerifyLoginOTP.this, UiStyles.error,
                            getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        // If either extra is missing, no code is ever requested and the screen stays idle.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Password")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            password = intent.getStringExtra("Password");

            Boolean verify = false;
            try {
                if (!TextUtils.isEmpty(mobileNumber)) {
                    verify = true;
                } else {
                    verify = false;
                    AppUtils.showToast(VerifyLoginOTP.this, UiStyles.warning,
                            getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (verify) {
                try {
                    // A ten-digit number n is sent as "+91" + n with a 60-second timeout; passing
                    // the activity ties the callbacks to its lifecycle.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, timeoutMillis / 1000, TimeUnit.SECONDS, VerifyLoginOTP.this, callbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.applyClickEffect(resendText);
        // Consuming every touch skips the OtpView's own touch handling, so taps don't open the
        // system keyboard and input comes only from the in-app keyboard.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The in-app keyboard types into the OtpView through this connection and reports a submit
        // to onBooleanResult.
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
     * Asks for a new code for the same number using the saved resend token; a successful send runs
     * onCodeSent again and restarts the countdown.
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
     * An empty field or any length other than six shows a warning and refocuses the field, so a
     * five-digit entry such as 12345 never reaches Firebase.
     */
    public final void verifyOtp() {
        Boolean verify = false;

        if (FormUtils.textViewEquals(otpView, "")) {
            verify = false;
            AppUtils.showToast(VerifyLoginOTP.this, UiStyles.warning, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else if (FormUtils.getEditTextLength(otpView) != 6) {
            verify = false;
            AppUtils.showToast(VerifyLoginOTP.this, UiStyles.warning, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            verify = true;
        }

        if (verify) {
            try {
                // Building the credential can throw, for example when no code has been sent yet.
                // Its own catch logs the failure and shows a warning.
                PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, otpView.getText().toString().trim());
                try {
                    firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this, new LoginOtpVerifyListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(VerifyLoginOTP.this, UiStyles.warning, getResources().getString(R.string.please_enter_valid_otp));
            }
        }
    }

    @Override
    public void onBooleanResult(Boolean response) {
        // A false result from the keyboard is ignored.
        if (response) {
            verifyOtp();
        }
    }
}
