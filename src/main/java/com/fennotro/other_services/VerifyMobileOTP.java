/*
 * Checks a six-digit SMS code for the mobile number against the code held in memory, and on a
 * match opens EmailVerification with that number. Digits come only from the in-app keyboard wired
 * to the OtpView, and validateOtp runs when the OtpView reports all digits entered or when the
 * keyboard's submit reports true. A 20-second countdown hides the resend link until it ends.
 * Resending posts the encrypted number to MOBILE_OTP; a reply of "1" shows a warning, and any
 * other reply becomes the new code and restarts the countdown.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.patil_recharge.R;
import com.fennotro.views.InAppKeyboard;

import com.mukesh.OnOtpCompletionListener;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.HashMap;

public class VerifyMobileOTP extends AppCompatActivity implements BooleanCallback, ResponseListener {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public String mobileNumber = "", otp = "";
    public LinearLayout resendLayout;
    public TextView resendView, countView;
    public static final int DEFAULT_CODE = 0;
    public CountDownTimer countDownTimer;
    /**
     * 20000ms gives a 20-second wait before resend is offered.
     */
    public Long timeoutMillis = 20000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendView = findViewById(R.id.tvResendOTP);
        countView = findViewById(R.id.count);

        Intent intent = getIntent();
        // Both extras must be present; otherwise the fields stay empty and no six-digit entry can
        // equal the empty otp.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            otp = intent.getStringExtra("OTP");
        }

        // Shows the starting value, 20000 / 1000 = 20, before the first tick.
        countView.setText(String.valueOf((int) (long) (timeoutMillis / 1000)));
        startCountdown();

        ViewUtils.applyClickEffect(resendView);

        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disable touch events on the OtpView to prevent the keyboard from appearing
                return true;
            }
        });

        // The connection built from the OtpView lets keys on InAppKeyboard commit text into it.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                validateOtp();
            }
        });
    }

    /**
     * The View parameter matches the signature Android requires for a layout onClick handler; the
     * number is encrypted before posting.
     */
    public void onResendCodeClick(View view) {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", AppUtils.encrypt(mobileNumber));
        new ApiRequest(this, this, ApiEndpoints.MOBILE_OTP, data, this, true).send();
    }

    /**
     * Swaps the resend link for the countdown layout and starts a timer that ticks once a second.
     */
    public final void startCountdown() {
        resendView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);

        countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 12,800ms shows "12".
                countView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countView.setText(String.valueOf(timeoutMillis / 1000));
                countView.setText("20");
                resendLayout.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }.start();
        countDownTimer.start();
    }

    @Override
    public void onBooleanResult(Boolean action) {
        if (action) {
            validateOtp();
        }
    }

    public final void validateOtp() {
        Boolean b = true;

        // Rejects empty input and any length other than six, such as "1234567".
        if (otpView.getText().toString().trim().equals("") || otpView.getText().toString().trim().length() != 6) {
            b = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (b) {
            // The entry is compared with otp, which holds the intent's code or the latest code
            // returned by a resend.
            if (!otpView.getText().toString().trim().equals(otp)) {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            } else {
                Intent intent = new Intent(VerifyMobileOTP.this, EmailVerification.class);
                intent.putExtra("MobileNumber", mobileNumber);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // "1" is the only status reply; every other reply is taken as the new code.
            if (response.equals("1")) {
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.regenerate_otp));
            } else {
                otp = response;
                startCountdown();
            }
        }
    }
}
