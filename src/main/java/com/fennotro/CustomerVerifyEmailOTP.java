/*
 * Checks an email OTP that arrives in the launching intent, then opens Registration with the
 * mobile number, email and refer code. Digits come only from the in-app keyboard, which writes
 * into the OTP view through its input connection. Six entered digits, or a true submit from the
 * keyboard, run verifyOtp, which compares the entry with the stored otp on the device. A 60-second
 * countdown hides the resend link. A resend reply that is none of the codes 0 to 3 replaces the
 * stored otp and restarts the countdown.
 */
package com.fennotro;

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
import app.ui.text.FormUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.util.HashMap;

public class CustomerVerifyEmailOTP extends AppCompatActivity implements BooleanCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView resendOtpView, countView;
    public LinearLayout resendLayout;
    public CountDownTimer resendTimer;

    /**
     * The countdown length; onTick shows whole seconds left by integer division, so 59999 ms left
     * shows 59.
     */
    public Long timeoutMillis = 60000L;

    /**
     * These stay empty unless all four extras are present, and with an empty otp no six-digit
     * entry can match.
     */
    public String mobileNumber = "", otp = "", emailId = "", referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_email_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendOtpView = findViewById(R.id.tvResendOTP);
        countView = findViewById(R.id.count);

        Intent intent = getIntent();
        // All four extras are required; if any one is missing, none of them is read.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP") && intent.hasExtra("EmailID") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            otp = intent.getStringExtra("OTP");
            emailId = intent.getStringExtra("EmailID");
            referCode = intent.getStringExtra("ReferCode");
        }

        countView.setText("60");
        startResendCountdown();

        ViewUtils.applyClickEffect(resendOtpView);

        // Input comes only from the in-app keyboard
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The keyboard types through this connection, so keys still reach otpView even though
        // touches on it are consumed.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String s) {
                verifyOtp();
            }
        });
    }

    /**
     * Shows the countdown row and hides the resend link until the timer finishes.
     */
    public final void startResendCountdown() {
        resendOtpView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);

        resendTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long t = millisUntilFinished / 1000;
                countView.setText(String.valueOf(t));
            }

            @Override
            public void onFinish() {
                countView.setText(String.valueOf(timeoutMillis / 1000));
                countView.setText("60");
                resendLayout.setVisibility(View.GONE);
                resendOtpView.setVisibility(View.VISIBLE);
            }
        }.start();
        resendTimer.start();
    }

    public final void verifyOtp() {
        Boolean isValidate;
        // Length is checked before content, so a short entry gets a toast and only a full but
        // wrong entry gets an inline error.
        if (FormUtils.textViewEquals(otpView, "") || FormUtils.getEditTextLength(otpView) != 6) {
            isValidate = false;
            AppUtils.showToast(CustomerVerifyEmailOTP.this, UiStyles.WARNING, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            isValidate = true;
        }

        if (isValidate) {
            if (!otpView.getText().toString().trim().equals(otp)) {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            } else {
                // On a match the screen finishes after starting Registration, so Back does not
                // return to the OTP entry.
                Intent registrationIntent = new Intent(CustomerVerifyEmailOTP.this, Registration.class);
                registrationIntent.putExtra("MobileNumber", mobileNumber);
                registrationIntent.putExtra("EmailID", emailId);
                registrationIntent.putExtra("ReferCode", referCode);
                startActivity(registrationIntent);
                finish();
            }
        }
    }

    public void onResendCodeClick(View v) {
        HashMap<String, String> postData = new HashMap<>();
        // The reply arrives in onResponse, where a new OTP replaces the old one and the countdown
        // restarts.
        postData.put("email", AppUtils.encrypt(emailId));

        ApiRequest apiRequest = new ApiRequest(CustomerVerifyEmailOTP.this, CustomerVerifyEmailOTP.this, ApiUrls.RESEND_EMAIL_OTP_URL, postData, CustomerVerifyEmailOTP.this, true);
        apiRequest.send();
    }

    @Override
    public void onBooleanResult(Boolean result) {
        // A false result from the keyboard's submit is ignored.
        if (result) {
            verifyOtp();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Codes 0 to 3 are status replies that show a message and keep the current otp.
            if (response.equals("0")) {
                AppUtils.showToast(CustomerVerifyEmailOTP.this, UiStyles.ERROR, getResources().getString(R.string.regenerate_otp));
            } else if (response.equals("1")) {
                AppUtils.showToast(CustomerVerifyEmailOTP.this, UiStyles.WARNING, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (response.equals("2")) {
                AppUtils.showToast(CustomerVerifyEmailOTP.this, UiStyles.WARNING, getResources().getString(R.string.please_enter_email_id));
            } else if (response.equals("3")) {
                AppUtils.showToast(CustomerVerifyEmailOTP.this, UiStyles.ERROR, getResources().getString(R.string.company_email_id_not_found));
            } else {
                // Any other response is the newly sent OTP
                otp = response;
                startResendCountdown();
            }
        }
    }
}
