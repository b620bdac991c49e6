/*
 * Verifies a phone number passed in the launching intent through Firebase phone authentication,
 * and lets the user type the six-digit code on an in-app keyboard. onCreate builds the Firebase
 * callbacks before it starts verification, so the code-sent, auto-verified and failed results all
 * land on fields of this activity. The verificationId and resendToken stored by onCodeSent are
 * read later by verifyOtp and by the resend click. An automatically supplied credential and a
 * typed code both end in signInWithCredential, with a MobileOtpVerifyListener bound to this
 * activity. verifyInProgress is carried across recreation through the saved-instance bundle.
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

import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OnOtpCompletionListener;
import app.ui.listeners.MobileOtpTimer;
import app.ui.listeners.MobileOtpVerifyListener;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.util.concurrent.TimeUnit;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

public class CustomerVerifyMobileOTP extends AppCompatActivity implements BooleanCallback {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendOtpText, countText;

    /**
     * mobileNumber starts empty and is replaced only when both expected extras are present;
     * verificationId stays null until onCodeSent runs.
     */
    public String mobileNumber = "", verificationId;
    public FirebaseAuth auth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public CountDownTimer countDownTimer;
    /**
     * 60000 ms is 60 seconds, the same span as the timeout passed to verifyPhoneNumber and the
     * "60" written into the countdown text.
     */
    public Long timeoutMillis = (long) 60000;
    /**
     * Set true once a verification request is issued without throwing, and cleared again by either
     * the completed or the failed callback.
     */
    public boolean verifyInProgress = false;
    public String referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_mobile_o_t_p);
        // The override below only restores the framework state and reads the verifyInProgress
        // flag, so calling it before the views are looked up is enough.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendOtpText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();
        // The callbacks must exist before verifyPhoneNumber runs further down, because that call
        // hands this object to Firebase.
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken token) {
                // verifyOtp pairs this id with the typed code, and the token lets the resend click
                // ask for a fresh code.
                verificationId = s;
                resendToken = token;
                // Resets the visible countdown to 60, hides the resend link and shows the
                // countdown layout.
                countText.setText("60");
                resendOtpText.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
                // The timer gets this activity, a 60000 ms span and 1000 ms ticks, which is sixty
                // ticks.
                countDownTimer = new MobileOtpTimer(CustomerVerifyMobileOTP.this, timeoutMillis, 1000).start();
                countDownTimer.start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Firebase supplied the credential without the user typing a code, so it is signed
                // in directly.
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(CustomerVerifyMobileOTP.this, new MobileOtpVerifyListener(CustomerVerifyMobileOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Any other exception type shows no message; only the progress flag is cleared.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, UiStyles.ERROR, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, UiStyles.WARNING, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent currentIntent = getIntent();
        // Both extras are required; if either is missing, no verification starts and mobileNumber
        // stays empty.
        if (currentIntent.hasExtra("MobileNumber") && currentIntent.hasExtra("ReferCode")) {
            mobileNumber = currentIntent.getStringExtra("MobileNumber");
            referCode = currentIntent.getStringExtra("ReferCode");

            boolean success = false;
            try {
                // A null or empty number shows the invalid-number toast and starts no
                // verification.
                if (!TextUtils.isEmpty(mobileNumber)) {
                    success = true;
                } else {
                    AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (success) {
                verifyPhoneNumber(mobileNumber);
            }
        }

        ViewUtils.applyClickEffect(resendOtpText);

        // Input comes only from the in-app keyboard
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so taps never reach the view itself.
                return true;
            }
        });

        // Binds the keyboard to the OTP view's input connection so its keys edit the view's text;
        // the keyboard's submit result comes back through onBooleanResult.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        // Typing the last digit runs the same check as pressing submit.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });
    }

    private void verifyPhoneNumber(String mobileNo) {
        try {
            // The number is sent with a +91 prefix and a 60-second timeout, with this activity as
            // the callback scope.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    "+91" + mobileNo,
                    60,
                    TimeUnit.SECONDS,
                    this,
                    callbacks
            );
            // Reached only if the request did not throw.
            verifyInProgress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResendCodeClick(View view) {
        // Uses the token from the most recent onCodeSent, which is null until a code has been
        // sent.
        resendVerificationCode(mobileNumber, resendToken);
    }

    private void resendVerificationCode(String mobileNo, PhoneAuthProvider.ForceResendingToken token) {
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    "+91" + mobileNo,
                    60,
                    TimeUnit.SECONDS,
                    this,
                    callbacks,
                    token
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the same key that onRestoreInstanceState reads.
        savedInstanceState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    public final static int defaultIndex = 0;
    @Override
    public void onBooleanResult(Boolean result) {
        // A false result from the keyboard is ignored.
        if (result) {
            verifyOtp();
        }
    }

    public final void verifyOtp() {
        // Trims the view's text and accepts it only at exactly six characters: " 12345 " trims to
        // "12345", length 5, so the error toast shows and focus returns to the view; "123456"
        // passes.
        Boolean valid = false;
        String mobileOTP = "";
        // Comparing with the still-empty mobileOTP rejects empty input, which the length check
        // also excludes.
        if (!otpView.getText().toString().trim().equals(mobileOTP) && otpView.getText().toString().trim().length() == 6) {
            valid = true;
            mobileOTP = otpView.getText().toString().trim();
        } else {
            AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid) {
            String otp = mobileOTP;
            try {
                // If building the credential throws, the outer catch shows the invalid-OTP toast;
                // a failure while starting sign-in is only logged.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(
                        verificationId,
                        otp
                );
                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(CustomerVerifyMobileOTP.this, new MobileOtpVerifyListener(CustomerVerifyMobileOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            }
        }
    }
}
