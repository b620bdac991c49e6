/*
 * Collects a six-digit OTP through an in-app keypad, verifies it against the server, and lets the
 * user request a new code after a 60-second countdown. The shared requestMode field records which
 * request was sent last, and onResponse parses the reply according to it. Verification is started
 * by completing the OTP field or by the keypad's submit button through onBooleanResult. A
 * successful verify, or a resend reply with status "1", finishes with RESULT_OK. A successful
 * resend stores the new reference id and restarts the countdown.
 */
package com.fennotro.wallet.money_transfer.dmt.eko;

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

import app.ui.text.FormUtils;
import com.mukesh.OnOtpCompletionListener;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EkoVerifyOTP extends AppCompatActivity implements BooleanCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendView, counterView;
    public LinearLayout resendLayout;
    /**
     * refId starts empty and is replaced on a successful resend, so each verify sends the latest
     * reference.
     */
    public String mobileNumber, refId = "";
    public Long timeoutMillis = 1000L * 60L;
    public CountDownTimer timer;
    /**
     * requestMode starts at 0, which matches neither mode, so replies arriving before any request
     * is sent are ignored.
     */
    public Integer requestMode = 0, verifyMode = 1, resendMode = 2;
    public Boolean isMobileVerification = false;
    public static final int QR_CODE_SCAN = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_verify_otp);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Consumes every touch so the system keyboard never opens; input arrives only through the
        // InAppKeyboard wired to the field's input connection below.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        InputConnection connection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(connection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras are needed; without them mobileNumber stays null and is then encrypted and
        // sent as is.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("otp_ref_id")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            refId = intent.getStringExtra("otp_ref_id");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

            if (intent.hasExtra("isMobileVerification")) {
                isMobileVerification = intent.getBooleanExtra("isMobileVerification", false);
            }
        }

        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });

        startResendTimer();
    }

    public final void verifyOtp() {
        Boolean isValid = true;

        // Rejects anything but exactly six characters, shows an error and sends no request.
        if (FormUtils.textViewEquals(otpView, "") || FormUtils.getEditTextLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(EkoVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            // Set before sending so onResponse parses the reply as a verify result.
            requestMode = verifyMode;

            HashMap<String, String> request = new HashMap<>();
            request.put("mobile_number", AppUtils.encrypt(mobileNumber));
            request.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
            request.put("ref_no", AppUtils.encrypt(refId));

            ApiRequest apiRequest = new ApiRequest(EkoVerifyOTP.this, EkoVerifyOTP.this, ApiUrls.EKO_VERIFY_OTP, request, EkoVerifyOTP.this, Boolean.TRUE);
            apiRequest.send();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError == false) {
            if (requestMode.compareTo(verifyMode) == 0) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    // Status "2" returns RESULT_OK to the caller and closes the screen; status "1"
                    // shows the error and stays open for another try.
                    if (status.equals("2")) {
                        AppUtils.showToast(EkoVerifyOTP.this, MessageType.SUCCESS, message);
                        Intent intent = new Intent(EkoVerifyOTP.this, EkoCustomerRegistration.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals("1")) {
                        AppUtils.showToast(EkoVerifyOTP.this, MessageType.ERROR, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(resendMode) == 0) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    // A successful resend replaces refId with the new reference and restarts the
                    // countdown, so the next verify uses the new code.
                    if (status.equals("2")) {
                        AppUtils.showToast(EkoVerifyOTP.this, MessageType.SUCCESS, message);

                        JSONObject dataObject = jsonObj.getJSONObject("data");
                        refId = dataObject.getString("otp_ref_id");
                        startResendTimer();
                    } else if (status.equals("1")) {
                        AppUtils.showToast(EkoVerifyOTP.this, MessageType.INFO, message);
                        Intent intent;
                        // The target class only labels the result Intent; setResult returns
                        // RESULT_OK with it to the activity that started this one.
                        if (isMobileVerification) {
                            intent = new Intent(EkoVerifyOTP.this, EkoMobileVerification.class);
                        } else {
                            intent = new Intent(EkoVerifyOTP.this, EkoCustomerRegistration.class);
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals("3")) {
                        AppUtils.showToast(EkoVerifyOTP.this, MessageType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends only the mobile number; the server's reply supplies the new reference id.
     */
    public void onResendCodeClick(View view) {
        requestMode = resendMode;

        HashMap<String, String> request = new HashMap<>();
        request.put("mobile_number", AppUtils.encrypt(mobileNumber));

        ApiRequest apiRequest = new ApiRequest(EkoVerifyOTP.this, EkoVerifyOTP.this, ApiUrls.EKO_RESEND_OTP, request, EkoVerifyOTP.this, Boolean.TRUE);
        apiRequest.send();
    }

    public final void startResendTimer() {
        resendView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        // Shows the full 60 seconds immediately, before the first tick arrives.
        counterView.setText(String.valueOf(60));

        timer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down; for example, 59400 ms shows 59.
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                counterView.setText(String.valueOf(timeoutMillis / 1000));
                resendLayout.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }.start();
        timer.start();
    }

    @Override
    public void onBooleanResult(Boolean yesClicked) {
        if (yesClicked) {
            verifyOtp();
        }
    }
}
