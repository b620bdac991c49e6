/*
 * Verifies a registering user's phone number with a one-time code. On creation it asks Firebase
 * phone auth to send a code to the mobile number from the launching intent, prefixed with +91, and
 * one shared callbacks object receives every outcome. When a code is sent, its verification ID and
 * resend token are stored and a resend countdown starts. The user types the code on the in-app
 * keyboard, and both a full six-digit entry and the keyboard's submit signal lead to verifyOtp,
 * which builds a credential from the stored ID and signs in. Automatic verification skips the
 * typed code, and both sign-in paths report to OtpVerifyListener.
 */
package com.fennotro.b2c;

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

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.fennotro.patil_recharge.R;
import com.fennotro.views.InAppKeyboard;

import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.mukesh.OnOtpCompletionListener;
import app.registration.otp.OtpCountDownTimer;
import app.registration.otp.OtpVerifyListener;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ViewUtils;

import java.util.concurrent.TimeUnit;

public class UserRegVerifyOTP extends AppCompatActivity implements BooleanCallback {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendText, countText;

    /**
     * verificationId stays null until onCodeSent runs, and verifyOtp needs it to build a
     * credential.
     */
    public String mobileNumber, verificationId;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * Null before the first code is sent; onResendCodeClick passes it so Firebase treats the
     * request as a resend to the same number.
     */
    public PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * 60 seconds, which matches the "60" written to countText and the 60-second timeout passed to
     * verifyPhoneNumber.
     */
    public Long timeoutMillis = 60000L;
    public CountDownTimer resendTimer;
    public FirebaseAuth firebaseAuth;

    public boolean verifyInProgress = false;

    /**
     * Receives the in-app keyboard's submit signal (registered in onCreate), so pressing submit
     * verifies whatever is typed; a false result does nothing.
     */
    @Override
    public void onBooleanResult(Boolean result) {
        if (result) {
            verifyOtp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reg_verify_otp);

        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);
        firebaseAuth = FirebaseAuth.getInstance();

        // Shared by the first request and by every resend, so any send updates the same fields.
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                verifyInProgress = false;
                try {
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(UserRegVerifyOTP.this, new OtpVerifyListener(UserRegVerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;

                // Only these two failure types show a message; any other failure just clears the
                // flag.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(UserRegVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(UserRegVerifyOTP.this, MessageType.WARNING, getResources().getString(R.string.cannot_send_otp));
                }
            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken t) {
                // Each send, including a resend, overwrites the ID and token, so verifyOtp always
                // checks against the latest code.
                verificationId = s;
                resendToken = t;

                // Hides the resend link and shows the counter from 60; OtpCountDownTimer is driven
                // over 60000 ms in 1000 ms ticks.
                countText.setText("60");
                resendText.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);

                resendTimer = new OtpCountDownTimer(UserRegVerifyOTP.this, timeoutMillis, 1000L).start();
                resendTimer.start();
            }
        };

        Intent intent = getIntent();
        // All three extras must be present, otherwise no code is ever requested.
        if (intent.hasExtra("Name") && intent.hasExtra("Email") && intent.hasExtra("Mobile")) {
            String name = intent.getStringExtra("Name");
            String email = intent.getStringExtra("Email");
            mobileNumber = intent.getStringExtra("Mobile");

            boolean isMobileNumberValid = false;

            try {
                // Only emptiness is checked here; the ten-digit length check happens on the
                // registration screen before this one is launched.
                if (!TextUtils.isEmpty(mobileNumber)) {
                    isMobileNumberValid = true;
                } else {
                    AppUtils.showToast(UserRegVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isMobileNumberValid) {
                try {
                    // For example "9876543210" is sent as "+919876543210"; the flag is set only if
                    // the call returns without throwing.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60, TimeUnit.SECONDS, this, callbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.applyClickEffect(resendText);

        // Consume touches so the system keyboard stays hidden; input comes from the in-app keyboard
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The keyboard writes key presses through the OTP view's own input connection, so its
        // digits land in the code boxes.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        // Fires once every box is filled, so the user need not press submit.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });
    }

    /**
     * Repeats the original request with the stored resend token; the new code's ID replaces the
     * old one in onCodeSent.
     */
    public void onResendCodeClick(View view) {
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60, TimeUnit.SECONDS, this, callbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void verifyOtp() {
        String verificationCode = otpView.getText().toString().trim();
        Boolean isValid = true;
        // Anything other than exactly six characters, such as "1234", shows an error and returns
        // focus to the code field without signing in.
        if (otpView.getText().toString().trim().equals("") || otpView.getText().toString().trim().length() != 6) {
            isValid = false;
            AppUtils.showToast(UserRegVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            try {
                // If building the credential throws, for example while verificationId is still
                // null, the outer catch shows the invalid-code message.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);
                try {
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OtpVerifyListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(UserRegVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key must match the one written in onSaveInstanceState.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

}
