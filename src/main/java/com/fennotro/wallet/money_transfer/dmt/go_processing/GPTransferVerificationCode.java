/*
 * Verifies an OTP for a money-transfer request. The mobile number, transaction id and request
 * string come from the launching intent, six digits arrive through an in-app keyboard, and all are
 * sent encrypted to the transfer-OTP endpoint. The shared mode field records which request is in
 * flight, so the one onResponse callback knows whether to parse a verify reply or a resend reply.
 * A successful verify returns the whole reply to the caller as a result and closes; a successful
 * resend swaps in the new transaction id and restarts the 60-second countdown that hides the
 * resend link.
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

import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class GPTransferVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView;
    public TextView resendText, counterText;
    public LinearLayout resendLayout;

    public CountDownTimer resendTimer;
    /**
     * Countdown length in milliseconds; 60000 / 1000 gives the 60 shown at the start and at the
     * end.
     */
    public Long timerDuration = 60000L;

    public String mobileNumber, transactionId;
    /**
     * mode starts at 0, which matches neither verifyMode nor resendMode, so a reply that arrives
     * before any request is ignored.
     */
    public Integer mode = 0, verifyMode = 1, resendMode = 2;
    /**
     * Sent encrypted with every verify call; it stays empty unless the launching intent has all
     * three extras.
     */
    public String request = "";

    /**
     * Empty input, or any length other than six, shows the same error and refocuses the field
     * without sending anything.
     */
    public final void verifyOtp() {
        if (otpView.getText().toString().trim().equals("")) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else if (otpView.getText().toString().trim().length() != 6) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();

        } else {
            mode = verifyMode;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("trans_id", AppUtils.encrypt(transactionId));
            params.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
            params.put("mobile_number", AppUtils.encrypt(mobileNumber));
            params.put("request", AppUtils.encrypt(request));

            // This activity is the listener, so the reply lands in onResponse with mode already
            // set to verifyMode.
            new ApiRequest(this, this, ApiUrls.VERIFY_TRANSFER_OTP, params, this, true).send();
        }
    }

    public final void startResendTimer() {
        resendText.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        counterText.setText("60");

        resendTimer = new CountDownTimer(timerDuration, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 45300 ms shows 45.
                counterText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                // Puts the label back to 60 and restores the resend link.
                counterText.setText(String.valueOf(timerDuration / 1000));
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
        resendTimer.start();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (mode.compareTo(verifyMode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // On responseCode60 the full reply goes back under the Response extra with
                    // RESULT_OK, and this screen closes.
                    if (status.equals(ResponseCode.responseCode60.toString())) {
                        Intent intent = new Intent(this, GPMoneyTransfer.class);
                        intent.putExtra("Response", jsonObject.toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (status.equals(ResponseCode.responseCode61.toString())) {
                        // On responseCode61 the boxes are cleared for retyping and the server
                        // message is shown.
                        otpView.setText("");
                        AppUtils.showToast(this, MessageType.INFO, message);
                    }
                } catch (Exception e) {
                    // A missing key or malformed JSON ends up here, and the screen stays as it is.
                    e.printStackTrace();
                }
            } else if (mode.compareTo(resendMode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals(ResponseCode.responseCode73.toString())) {
                        // verifyOtp sends whatever id is stored here, so the new id must replace
                        // the old one before the next verify.
                        transactionId = jsonObject.getString("trans_id");
                        String remarks = jsonObject.getString("remarks");
                        AppUtils.showToast(this, MessageType.INFO, remarks);
                        startResendTimer();
                    } else if (status.equals(ResponseCode.responseCode74.toString())) {
                        AppUtils.showToast(this, MessageType.INFO, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_transfer_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendText = findViewById(R.id.tvResendCode);
        counterText = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Consuming every touch keeps the OtpView from handling taps itself; digits reach it only
        // through the keyboard's input connection.
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        // The keyboard reports submit to onBooleanResult, which verifies only when the result is
        // true.
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Without all three extras, the number and id stay null and the message keeps its layout
        // text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID") && intent.hasExtra("Request")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            request = intent.getStringExtra("Request");
        }

        // Filling the sixth digit starts verification automatically, alongside the keyboard's
        // submit.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });

        startResendTimer();
    }

    /**
     * Requests a new code for the current transaction id; mode is set first so that the resend
     * branch parses the reply.
     */
    public void onResendCodeClick(View view) {
        mode = resendMode;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile_number", AppUtils.encrypt(mobileNumber));
        params.put("trans_id", AppUtils.encrypt(transactionId));
        new ApiRequest(this, this, ApiUrls.RESEND_OTP, params, this, true).send();
    }

    @Override
    public void onBooleanResult(Boolean result) {
        if (result) verifyOtp();
    }
}
