/*
 * Verifies the mobile number from the intent through Firebase phone authentication, always dialing
 * it with the +91 prefix. onCreate builds the verification callbacks and then requests the SMS.
 * onCodeSent stores the verification id and resend token and starts an OtpCountDownTimer. The
 * user's six digits are joined with that stored id into a credential and signed in, and the result
 * goes to VerifyOtpCompleteListener; onVerificationCompleted signs in the same way when Firebase
 * verifies without typed input. verifyInProgress is true from a successful send until a completion
 * or failure callback, and it is kept across recreation through the saved-instance bundle.
 */
package com.fennotro.other_services;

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
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ViewUtils;
import app.listeners.OtpCountDownTimer;
import app.listeners.VerifyOtpCompleteListener;

import java.util.concurrent.TimeUnit;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

public class VerifyFirebaseMobileOTP extends AppCompatActivity implements BooleanCallback {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendView, countView;
    public String mobileNumber = "";
    public static final int DEFAULT_CODE = 0;
    public CountDownTimer countDownTimer;
    public Long timeoutMillis = 60000L;
    public String verificationId;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public FirebaseAuth auth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    public boolean verifyInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_firebase_mobile_o_t_p);
        if (savedInstanceState != null) {
            // The framework also calls onRestoreInstanceState after onStart; reading the same
            // boolean twice gives the same value.
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendView = findViewById(R.id.tvResendOTP);
        countView = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();

        // The callbacks must exist before verifyPhoneNumber below, because the first send and
        // every resend pass this same object.
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken token) {
                // verifyOtp builds its credential from this id, so it stays null until a code has
                // been sent.
                verificationId = s;
                resendToken = token;

                // Shows the full count, 60000 / 1000 = 60 seconds, and hides the resend link until
                // the timer ends.
                countView.setText(String.valueOf((int) (long) (timeoutMillis / 1000)));
                resendView.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);

                countDownTimer = new OtpCountDownTimer(VerifyFirebaseMobileOTP.this, timeoutMillis, 1000L).start();
                countDownTimer.start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(credential)
                            .addOnCompleteListener(VerifyFirebaseMobileOTP.this, new VerifyOtpCompleteListener(VerifyFirebaseMobileOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // Only these two failure types show a toast; any other failure just clears the
                // in-progress flag.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this, MessageType.ERROR, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this, MessageType.WARNING, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");

            boolean b = true;
            try {
                // TextUtils.isEmpty is true for both null and "", so either case blocks the
                // request.
                if (TextUtils.isEmpty(mobileNumber)) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.invalid_mobile_number));
                    b = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                b = false;
            }

            if (b) {
                try {
                    // Sends the SMS with a 60-second timeout; passing this activity ties the
                    // callbacks to its lifecycle.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, this, callbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ViewUtils.applyClickEffect(resendView);

        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disable touch events on the OtpView to prevent the keyboard from appearing
                return true;
            }
        });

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
     * Passing the stored resendToken asks Firebase to send a fresh SMS for the same number; before
     * onCodeSent has run the token is still null.
     */
    public void onResendCodeClick(View view) {
        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, 60L, TimeUnit.SECONDS, this, callbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBooleanResult(Boolean action) {
        if (action) {
            verifyOtp();
        }
    }

    public final void verifyOtp() {
        Boolean b = true;

        // Rejects empty input and any length other than six before Firebase is contacted.
        if (otpView.getText().toString().trim().equals("") || otpView.getText().toString().trim().length() != 6) {
            b = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (b) {
            // Takes the id stored by onCodeSent, which pairs the typed code with the SMS that was
            // sent.
            String verificationId = this.verificationId;
            String code = otpView.getText().toString().trim();
            try {
                // An exception while building the credential falls to the outer catch and shows
                // the invalid-OTP toast; sign-in success or failure reaches the listener instead.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                try {
                    auth.signInWithCredential(credential)
                            .addOnCompleteListener(VerifyFirebaseMobileOTP.this, new VerifyOtpCompleteListener(VerifyFirebaseMobileOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onRestoreInstanceState.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }
}
