/*
 * Verifies the OTP for a beneficiary check. The mobile number and transaction id come from the
 * launching intent, six digits arrive through an in-app keyboard, and the code, id and number are
 * sent encrypted to the beneficiary-OTP endpoint. The shared mode field tells the single
 * onResponse callback whether the reply answers a verify or a resend. A successful verify hands
 * the reply's nested response object back to the caller as a result and closes; a successful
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

public class GPVerifyBeneficiaryVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView;
    public TextView resendText, counterText;
    public LinearLayout resendLayout;

    public CountDownTimer resendTimer;
    /**
     * Countdown length in milliseconds; 60000 / 1000 is the 60 shown at the start and at the end.
     */
    public Long timerDuration = 60000L;

    public String mobileNumber, transactionId;
    /**
     * mode starts at 0, which matches neither branch, so replies that arrive before any request
     * are ignored.
     */
    public Integer mode = 0, verifyMode = 1, resendMode = 2;

    /**
     * Empty input, or any length other than six, shows an error and refocuses the field without
     * sending anything.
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

            new ApiRequest(this, this, ApiUrls.VERIFY_BENEFICIARY_OTP, params, this, true).send();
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
                // Resets the label to 60 and restores the resend link.
                counterText.setText(String.valueOf(timerDuration / 1000));
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
        resendTimer.start();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors change nothing.
        if (!isError) {
            if (mode.compareTo(verifyMode) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // On responseCode60 only the nested response object is returned, under the
                    // lowercase response extra, with RESULT_OK; a reply without that object throws
                    // and the screen stays open.
                    if (status.equals(ResponseCode.responseCode60.toString())) {
                        JSONObject object = jsonObject.getJSONObject("response");
                        Intent intent = new Intent(this, GPBeneficiaries.class);
                        intent.putExtra("response", object.toString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (status.equals(ResponseCode.responseCode61.toString())) {
                        // On responseCode61 the boxes are cleared for retyping and the server
                        // message is shown.
                        otpView.setText("");
                        AppUtils.showToast(this, MessageType.INFO, message);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key ends up here, and the screen stays as it is.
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
        setContentView(R.layout.activity_g_p_verify_beneficiary_verification_code);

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
        // Keyboard submit arrives in onBooleanResult, which verifies only when the result is true.
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Without both extras, the number and id stay null and the message keeps its layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // The sixth digit starts verification automatically, alongside the keyboard's submit.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });

        startResendTimer();
    }

    public void onResendCodeClick(View view) {
        // Set before sending so that the resend branch parses the reply.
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
