/*
 * Collects a six-digit code through an in-app keyboard and posts it, with the transaction id and
 * mobile number from the launching intent, to the verify endpoint. On a responseCode60 reply it
 * builds the beneficiary list and returns it to the caller as the activity result. A resend path
 * posts to the resend endpoint, adopts the returned transaction id and restarts the countdown.
 * Both requests share one onResponse, so requestMode is set just before each send to tell it which
 * reply shape to parse.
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

import app.ui.text.FormUtils;
import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.moneytransfer.beneficiary.goprocessing.bank.BeneficiaryItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPBeneficiaryVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener {

    /**
     * Target of the in-app keyboard's input connection and source of the code that is sent.
     */
    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendCodeView, counterView;

    /**
     * Read from the launching intent; transactionId is replaced after a successful resend, so
     * later verify and resend calls use the newest id.
     */
    public String mobileNumber, transactionId;

    /**
     * Set to modeVerify or modeResend before each request and compared in onResponse; the initial
     * 0 matches neither mode.
     */
    public Integer requestMode = 0;
    public Integer modeVerify = 1, modeResend = 2;
    public CountDownTimer resendTimer = null;
    /**
     * 60,000 ms, so the countdown runs 60 seconds and onFinish resets the counter text to 60,000 /
     * 1000 = "60".
     */
    public Long timeoutMillis = (long) (1000 * 60);

    public LinearLayout resendLayout;

    /**
     * Invoked by the in-app keyboard's submit key, registered through setSubmitListener(this); a
     * false result does nothing.
     */
    @Override
    public void onBooleanResult(Boolean result) {
        if (result) {
            verifyOtp();
        }
    }

    /**
     * Sends only a non-empty six-character code; a five-digit entry such as "12345" shows the
     * invalid-code toast, refocuses the field and sends nothing.
     */
    public final void verifyOtp() {
        Boolean isValid = true;
        if (FormUtils.textViewEquals(otpView, "") || FormUtils.getOtpLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(GPBeneficiaryVerificationCode.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }
        if (isValid) {
            // Must be set before sending so onResponse parses the reply in the verify branch.
            requestMode = modeVerify;
            HashMap<String, String> getData = new HashMap<>();
            getData.put("trans_id", AppUtils.encrypt(transactionId));
            getData.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
            getData.put("mobile_number", AppUtils.encrypt(mobileNumber));

            // This activity is passed as the listener, so the reply arrives in onResponse below.
            new ApiRequest(GPBeneficiaryVerificationCode.this, this, ApiUrls.VERIFY_OTP, getData, this, true).send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendCodeView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Consume touches so only the in-app keyboard edits the field
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The keyboard writes into otpView through this connection rather than through the system
        // input method.
        InputConnection inputConnection = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras are required; if either is missing the two fields stay null and the message
        // line is not filled in.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");

            // Shows the verification message, a space, then the mobile number.
            FormUtils.appendAndSetText(new StringBuilder().append(getResources().getString(R.string.verification_code_msg)).append(" "), mobileNumber, messageView);
        }

        // Fires as soon as all digits are entered, so a verify request can start either here or
        // from the keyboard's submit key.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });

        // Started at creation, so the resend link stays hidden for the first minute.
        startResendTimer();
    }

    /**
     * Hides the resend link, shows the countdown layout and ticks once a second; onFinish swaps
     * them back. Runs at creation and again after each successful resend.
     */
    public final void startResendTimer() {
        resendCodeView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);

        // Set directly because the first onTick only arrives after the timer starts.
        counterView.setText("60");

        resendTimer = new CountDownTimer(timeoutMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 42,300 ms left displays as "42".
                String secondsLeft = String.valueOf(millisUntilFinished / 1000);
                counterView.setText(secondsLeft);
            }

            @Override
            public void onFinish() {
                counterView.setText(String.valueOf(timeoutMillis / 1000));
                resendLayout.setVisibility(View.GONE);
                resendCodeView.setVisibility(View.VISIBLE);
            }
        }.start();

        resendTimer.start();
    }

    /**
     * Switches the mode to resend and posts the mobile number with the current transaction id.
     */
    public void onResendCodeClick(View view) {
        requestMode = modeResend;
        HashMap<String, String> getData = new HashMap<>();
        getData.put("mobile_number", AppUtils.encrypt(mobileNumber));
        getData.put("trans_id", AppUtils.encrypt(transactionId));

        new ApiRequest(GPBeneficiaryVerificationCode.this, this, ApiUrls.RESEND_OTP, getData, this, true).send();
    }

    /**
     * Replies flagged as errors are ignored. A missing key or malformed JSON throws inside the
     * try, so the remaining steps of that branch are skipped.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            try {
                JSONObject jsonObject;
                String status;

                if (requestMode.compareTo(modeVerify) == 0) {
                    jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The server message is toasted for every verify reply, whatever its status.
                    AppUtils.showToast(GPBeneficiaryVerificationCode.this, MessageType.SUCCESS, message);
                    // The user and limit fields are read here, before the loop reuses jsonObject
                    // for the array elements.
                    if (status.equals(ResponseCode.responseCode60.toString())) {
                        String userName = jsonObject.getString("user_name");
                        String remainingLimit = jsonObject.getString("remaining_limit");
                        String totalLimit = jsonObject.getString("total_limit");
                        String consumeLimit = jsonObject.getString("consume_limit");

                        ArrayList<BeneficiaryItem> BeneficiaryList = new ArrayList<>();
                        JSONArray array = jsonObject.getJSONArray("beneficiary");
                        for (int i = 0; i < array.length(); i++) {
                            // jsonObject now points at the current beneficiary, not the top-level
                            // reply.
                            jsonObject = array.getJSONObject(i);
                            String beneficiaryId = jsonObject.getString("beneficiary_id");
                            String beneficiaryName = jsonObject.getString("beneficiary_name");
                            String beneficiaryAccountNumber = jsonObject.getString("beneficiary_account_no");
                            String beneficiaryType = jsonObject.getString("beneficiary_type");
                            String beneficiaryIFSCCode = jsonObject.getString("beneficiary_ifsc_code");
                            String beneficiaryBankName = jsonObject.getString("beneficiary_bank_name");
                            String beneficiaryBankCode = jsonObject.getString("beneficiary_bank_code");
                            String isActive = jsonObject.getString("is_active");
                            String isVerified = jsonObject.getString("is_verified");
                            String verifiedOn = jsonObject.getString("verified_on");
                            String verificationAvailable = jsonObject.getString("verification_available");
                            String deleteAvailable = jsonObject.getString("delete_available");
                            String disabledAvailable = jsonObject.getString("disabled_available");
                            String enableAvailable = jsonObject.getString("enable_available");

                            // Argument order differs from the read order (type before account
                            // number; bank name and code before IFSC), so keep the constructor's
                            // order when editing.
                            BeneficiaryList.add(new BeneficiaryItem(beneficiaryId, beneficiaryName, beneficiaryType, beneficiaryAccountNumber, beneficiaryBankName, beneficiaryBankCode, beneficiaryIFSCCode, isActive, isVerified, verifiedOn, verificationAvailable, deleteAvailable, disabledAvailable, enableAvailable));
                        }

                        // setResult hands this intent back to the activity that started this one,
                        // so its extras are the result.
                        Intent intent = new Intent(GPBeneficiaryVerificationCode.this, GPBeneficiaries.class);
                        intent.putExtra("user_name", userName);
                        intent.putExtra("remaining_limit", remainingLimit);
                        intent.putExtra("total_limit", totalLimit);
                        intent.putExtra("consume_limit", consumeLimit);
                        // The ArrayList goes through the Serializable overload of putExtra, so its
                        // BeneficiaryItem elements must be serializable.
                        intent.putExtra("BeneficiaryList", BeneficiaryList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (status.equals(ResponseCode.responseCode61.toString())) {
                        // On responseCode61 the field is cleared for re-entry; the message was
                        // already toasted above.
                        otpView.setText("");
                    }
                } else if (requestMode.compareTo(modeResend) == 0) {
                    jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals(ResponseCode.responseCode73.toString())) {
                        // The new id replaces the old one for the next verify or resend.
                        transactionId = jsonObject.getString("trans_id");
                        String remark = jsonObject.getString("remarks");
                        // This branch toasts the "remarks" field rather than "message".
                        AppUtils.showToast(GPBeneficiaryVerificationCode.this, MessageType.SUCCESS, remark);
                        startResendTimer();
                    } else if (status.equals(ResponseCode.responseCode74.toString())) {
                        // On responseCode74 only the message is shown; the timer is not restarted,
                        // so the resend link stays visible.
                        AppUtils.showToast(GPBeneficiaryVerificationCode.this, MessageType.SUCCESS, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
