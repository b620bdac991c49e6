/*
 * Verifies a six-digit one-time code for a money-transfer sender. Digits come from an in-app
 * keyboard wired to the OtpView, and the code is sent with the reference number taken from the
 * launching intent. Verification starts when the OtpView reports completion or when the keyboard's
 * submit returns true through onBooleanResult. Resend goes to a different endpoint, but both
 * requests share onResponse, which reads currentRequest to tell which call answered, so
 * currentRequest must be set before each send. A 60-second countdown hides the resend link until
 * it ends, and a successful verification opens the beneficiaries screen with the sender's mobile
 * number and name.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.patil_recharge.R;
import com.fennotro.views.InAppKeyboard;

import app.common.AppUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.BooleanCallback;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;

import java.util.HashMap;

import org.json.JSONObject;

public class DMTVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView tvMessage, tvResendCode, tvCounter;
    public LinearLayout llResend;
    public String mobileNumber, referenceNumber, senderName;

    /**
     * Records which request was sent last so onResponse can route the reply; it is not reset after
     * a response, so any reply is handled as the most recently sent request type.
     */
    public Integer currentRequest = STATE_NONE;

    private static final int STATE_NONE = 0;
    private static final int STATE_VERIFY_OTP = 1;
    private static final int STATE_RESEND_OTP = 2;

    public CountDownTimer countDownTimer;
    /**
     * onFinish shows timeoutInMillis / 1000, so 60000 gives 60, the same as the text
     * startCountdown sets before the timer runs.
     */
    public Long timeoutInMillis = 60000L;

    public final void startCountdown() {
        tvResendCode.setVisibility(View.GONE);
        llResend.setVisibility(View.VISIBLE);
        tvCounter.setText("60");

        // Ticks every 1000 ms; onTick shows whole seconds left by integer division, so 59500 ms
        // displays 59.
        countDownTimer = new CountDownTimer(timeoutInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCounter.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                tvCounter.setText(String.valueOf(timeoutInMillis / 1000));
                llResend.setVisibility(View.GONE);
                tvResendCode.setVisibility(View.VISIBLE);
            }
        }.start();
        // start() is invoked once more on the already running timer
        countDownTimer.start();
    }

    public final void verifyOtp(){
        Boolean cancel = false;

        // An empty code, or a trimmed code of any length other than six, shows an error toast,
        // returns focus to the field and sends nothing.
        if(otpView.getText().toString().trim().equals("") || otpView.getText().toString().trim().length() != 6){
            cancel = true;
            AppUtils.showToast(this, UiStyles.TOAST_ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if(!cancel){
            // Must be set before sending so that onResponse treats the reply as a verification
            // result.
            currentRequest = STATE_VERIFY_OTP;

            HashMap<String, String> params = new HashMap<>();
            // Both values go through AppUtils.encrypt before sending, and the OTP is sent trimmed.
            params.put("reference_number", AppUtils.encrypt(referenceNumber));
            params.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
            new ApiRequest(DMTVerificationCode.this, DMTVerificationCode.this, ApiEndpoints.DMT_VERIFY_OTP, params, DMTVerificationCode.this, true).send();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        // When error is true nothing happens here: no toast and no state change.
        if(!error){
            if(currentRequest.compareTo(STATE_VERIFY_OTP) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String rCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The server's message is shown as a success toast whatever the status turns
                    // out to be.
                    AppUtils.showToast(this, UiStyles.TOAST_SUCCESS, message);

                    // Status 60 passes the mobile number and sender name to DMTBeneficiaries and
                    // finishes this screen, so Back does not return to it; statuses 61 and 62 only
                    // clear the field for a new entry.
                    if (rCode.equals(ResponseCode.responseCode60.toString())) {
                        Intent intent = new Intent(DMTVerificationCode.this, DMTBeneficiaries.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("SenderName", senderName);
                        startActivity(intent);
                        finish();
                    } else if (rCode.equals(ResponseCode.responseCode61.toString())) {
                        otpView.setText("");
                    } else if (rCode.equals(ResponseCode.responseCode62.toString())) {
                        otpView.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (STATE_RESEND_OTP == currentRequest){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String rCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(DMTVerificationCode.this, UiStyles.TOAST_SUCCESS, message);

                    // Status 73 restarts the countdown and hides the resend link again; status 74
                    // changes nothing beyond the toast.
                    if (rCode.equals(ResponseCode.responseCode73.toString())){
                        startCountdown();
                    } else if (rCode.equals(ResponseCode.responseCode74.toString())){
                        // no action for this status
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
        setContentView(R.layout.activity_d_m_t_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        tvMessage = findViewById(R.id.tvMessage);
        tvResendCode = findViewById(R.id.tvResendCode);
        tvCounter = findViewById(R.id.tvCounter);
        llResend = findViewById(R.id.resend_layout);

        // Consumes every touch, so taps do nothing to the field; digits reach it through the input
        // connection handed to InAppKeyboard.
        otpView.setOnTouchListener((v, event) -> {
            return true;
        });

        // The connection comes from the OtpView itself, so keys typed on InAppKeyboard edit the
        // OTP field directly, and submit is reported back through onBooleanResult.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(DMTVerificationCode.this);


        Intent intent = getIntent();
        // All three extras must be present or none is read; in that case the fields stay null and
        // the message text keeps its layout value.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferenceNumber") && intent.hasExtra("SenderName")){
            mobileNumber = intent.getStringExtra("MobileNumber");
            referenceNumber = intent.getStringExtra("ReferenceNumber");
            tvMessage.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            senderName = intent.getStringExtra("SenderName");
        }

        // Entering the last digit starts verification automatically, the same as pressing submit.
        otpView.setOtpCompletionListener(otp -> {
            verifyOtp();
        });

        // The countdown starts with the screen, so the resend link stays hidden for the first
        // timeout period.
        startCountdown();
    }

    public void onResendCodeClick(View view){
        // The reference number is sent under the key ref_id here, not reference_number as in
        // verifyOtp.
        currentRequest = STATE_RESEND_OTP;
        HashMap<String, String> params = new HashMap<>();
        params.put("ref_id", AppUtils.encrypt(referenceNumber));
        new ApiRequest(DMTVerificationCode.this, DMTVerificationCode.this, ApiEndpoints.DMT_RESEND_OTP, params, DMTVerificationCode.this, true).send();
    }

    @Override
    public void onBooleanResult(Boolean result) {
        if(result){
            verifyOtp();
        }
    }
}
