/*
 * Collects a six-digit code through the in-app keyboard and posts it, with the transaction id and
 * mobile number from the launching intent, to the beneficiary verification endpoint. A resend
 * request is offered once a countdown ends. Both requests use this activity as their response
 * listener, so requestMode is set just before each send and read in onResponse to tell the two
 * replies apart. A successful resend swaps in a new transaction id and restarts the countdown, and
 * a successful verify sets RESULT_OK and finishes.
 */
package com.fennotro.wallet.money_transfer.dmt.go_processing;

import android.app.Activity;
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

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;
import com.fennotro.patil_recharge.R;
import com.fennotro.views.InAppKeyboard;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen where the sender types the code that confirms adding a beneficiary, or deleting one
 * when opened with "isDeleteView". A confirmed code returns RESULT_OK so the caller reloads its
 * beneficiary list.
 */
public class GPAddBeneficiaryVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView titleView, messageView, resendCodeView, counterView;
    public LinearLayout resendLayout;

    public String mobileNumber, transactionId;
    public Boolean isDeleteView = false;

    /**
     * Which request is outstanding, so onResponse knows how to read the reply.
     */
    public Integer requestMode = 0;
    /**
     * These are the values stored in requestMode. They are boxed Integers, so onResponse compares
     * them by value with compareTo.
     */
    public Integer modeVerify = 1, modeResend = 2;
    public CountDownTimer resendTimer = null;
    /**
     * The countdown length is 1000 * 60 = 60000 ms, which startResendTimer first shows as 60
     * seconds.
     */
    public Long timeoutMillis = (long) (1000 * 60);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Only the in-app keyboard edits the field.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The keyboard writes through the OTP field's own input connection, so digits still reach
        // the field even though the touch listener above consumes every touch.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        // The keyboard's submit key reports back through onBooleanResult.
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        mobileNumber = intent.getStringExtra("MobileNumber");
        transactionId = intent.getStringExtra("TransactionID");
        // A missing extra means add mode; in this class the flag only picks the title.
        isDeleteView = intent.getBooleanExtra("isDeleteView", false);

        titleView.setText(isDeleteView ? R.string.confirm_delete_beneficiary : R.string.confirm_add_beneficiary);
        messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                // Filling every cell sends the verify request without pressing the submit key.
                verifyOtp();
            }
        });
        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode();
            }
        });

        startResendTimer();
    }

    @Override
    public void onBooleanResult(Boolean result) {
        // Only a true result submits; false is ignored.
        if (result) {
            verifyOtp();
        }
    }

    public final void verifyOtp() {
        String otp = otpView.getText().toString().trim();
        // The trimmed code must be exactly six characters. For example, "12345" shows the error
        // and returns before requestMode is touched, so nothing is sent.
        if (otp.length() != 6) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
            return;
        }
        // This is set before sending so that onResponse reads the reply as a verify reply.
        requestMode = modeVerify;
        HashMap<String, String> params = new HashMap<>();
        // Each value goes through AppUtils.encrypt before it is put in the form.
        params.put("trans_id", AppUtils.encrypt(transactionId));
        params.put("otp", AppUtils.encrypt(otp));
        params.put("mobile_number", AppUtils.encrypt(mobileNumber));
        new ApiRequest(this, this, ApiUrls.VERIFY_BENEFICIARY_OTP, params, this, true).send();
    }

    public final void resendCode() {
        // Once a resend is sent, any reply that arrives is read as a resend reply.
        requestMode = modeResend;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(mobileNumber));
        params.put("trans_id", AppUtils.encrypt(transactionId));
        new ApiRequest(this, this, ApiUrls.RESEND_OTP, params, this, true).send();
    }

    /**
     * The resend link shows once the sixty-second countdown has run out.
     */
    public final void startResendTimer() {
        resendCodeView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        // This seeds the counter with 60 before the first tick arrives.
        counterView.setText(String.valueOf(timeoutMillis / 1000));

        // Cancelling the earlier timer stops two countdowns from both writing the counter and
        // toggling the resend views after a resend.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms shows as 59.
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (error) {
            // A failed request returns here with no message and no state change, and requestMode
            // keeps its last value.
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws if status or message is missing; the catch below then only prints
            // the trace, and nothing is shown to the user.
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");

            if (requestMode.compareTo(modeVerify) == 0) {
                if (status.equals(ResponseCode.responseCode60.toString())) {
                    AppUtils.showToast(this, MessageType.SUCCESS, message);
                    // The result intent carries no extras, so the caller acts on RESULT_OK alone.
                    setResult(Activity.RESULT_OK, new Intent(this, GPBeneficiaries.class));
                    finish();
                } else {
                    // A wrong code is cleared so it can be typed again.
                    AppUtils.showToast(this, MessageType.ERROR, message);
                    otpView.setText("");
                }
            } else if (requestMode.compareTo(modeResend) == 0) {
                if (status.equals(ResponseCode.responseCode73.toString())) {
                    // A resend replaces the transaction id used by later verify requests.
                    transactionId = jsonObject.getString("trans_id");
                    AppUtils.showToast(this, MessageType.SUCCESS, jsonObject.getString("remarks"));
                    startResendTimer();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops later ticks or onFinish from touching views of a destroyed activity.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }
}
