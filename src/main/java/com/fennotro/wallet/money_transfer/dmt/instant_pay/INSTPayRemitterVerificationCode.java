/*
 * Takes a 6-digit OTP typed on the in-app keyboard and sends it, encrypted, to one of two
 * endpoints chosen by the launch extras: remitter verification or beneficiary deletion. onCreate
 * reads the extras into the id fields and the two flags. It then wires the OTP field so that
 * verifyOtp runs when entry completes or when the keyboard reports submit. On success, onResponse
 * finishes with RESULT_OK. Depending on the flags, the result intent names the beneficiaries
 * screen, the registration screen or the mobile verification screen.
 */
package com.fennotro.wallet.money_transfer.dmt.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.patil_recharge.R;
import com.fennotro.views.InAppKeyboard;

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

public class INSTPayRemitterVerificationCode extends AppCompatActivity implements BooleanCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView;
    /**
     * Filled from the launch intent in onCreate; each stays null when its extra is absent, and
     * beneficiaryId is only set in delete mode.
     */
    public String remitterId, mobileNumber, beneficiaryId;
    /**
     * Set only when the intent has RemitterID, BeneficiaryID and isDeleteBeneficiary but no
     * MobileNumber; it switches both the endpoint and the result target.
     */
    public Boolean isDeleteBeneficiary = false;
    /**
     * Read only alongside MobileNumber; when true, INSTPayRemitterRegistration becomes the
     * component of the success result intent.
     */
    public Boolean isRegistration = false;

    /**
     * Reached from both the OTP completion listener and the keyboard's submit callback. An empty
     * OTP and an OTP that is not 6 trimmed characters give the same toast and refocus the field.
     */
    public final void verifyOtp() {
        Boolean valid = false;
        if (otpView.getText().toString().trim().equals("")) {
            AppUtils.showToast(INSTPayRemitterVerificationCode.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else if (otpView.getText().toString().trim().length() != 6) {
            AppUtils.showToast(INSTPayRemitterVerificationCode.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            // remitterid is sent in both modes, so remitterId must have been set from the intent.
            params.put("remitterid", AppUtils.encrypt(remitterId));
            params.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));

            String url = ApiUrls.REMITTER_VERIFICATION_URL;
            // Delete mode sends beneficiaryid to the delete URL. Otherwise mobile_number goes to
            // the remitter verification URL.
            if (isDeleteBeneficiary) {
                params.put("beneficiaryid", AppUtils.encrypt(beneficiaryId));
                url = ApiUrls.DELETE_BENEFICIARY_VERIFICATION_URL;
            } else {
                params.put("mobile_number", AppUtils.encrypt(mobileNumber));
            }

            // The reply comes back to onResponse, because this activity is also passed as the
            // ResponseListener.
            new ApiRequest(INSTPayRemitterVerificationCode.this, INSTPayRemitterVerificationCode.this, url, params,
                    INSTPayRemitterVerificationCode.this, Boolean.TRUE).send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);

        // Input comes only from the in-app keyboard, so touches on the OTP field are consumed
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The keyboard writes into the OTP field through an input connection taken from the field
        // itself, which is why blocking touches does not block input.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        // The keyboard's submit arrives in onBooleanResult.
        keyboard.setSubmitListener(INSTPayRemitterVerificationCode.this);

        Intent intent = getIntent();
        // Without RemitterID no extras are read, so both flags stay false and the screen runs in
        // verification mode with null ids.
        if (intent.hasExtra("RemitterID")) {
            remitterId = intent.getStringExtra("RemitterID");

            // MobileNumber takes priority: when it is present, BeneficiaryID is ignored and delete
            // mode cannot be turned on.
            if (intent.hasExtra("MobileNumber")) {
                mobileNumber = intent.getStringExtra("MobileNumber");
                messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

                if (intent.hasExtra("isRegistration")) {
                    isRegistration = intent.getBooleanExtra("isRegistration", false);
                }
            } else if (intent.hasExtra("BeneficiaryID")) {
                // BeneficiaryID alone sets nothing; isDeleteBeneficiary must also be present, and
                // its value decides the mode.
                if (intent.hasExtra("isDeleteBeneficiary")) {
                    beneficiaryId = intent.getStringExtra("BeneficiaryID");
                    messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + getResources().getString(R.string.mobile_number));
                    isDeleteBeneficiary = intent.getBooleanExtra("isDeleteBeneficiary", false);
                }
            }
        }

        // Completion of the OTP field sends the request without waiting for submit.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String s) {
                verifyOtp();
            }
        });
    }

    @Override
    public void onBooleanResult(Boolean result) {
        // Only a true result from the keyboard sends the OTP; false does nothing.
        if (result) {
            verifyOtp();
        }
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        // Error replies are dropped and the screen stays open for another attempt.
        if (!isError) {
            try {
                JSONObject mainObject = new JSONObject(resp);
                String status = mainObject.getString("status");
                String message = mainObject.getString("message");

                AppUtils.showToast(INSTPayRemitterVerificationCode.this, MessageType.SUCCESS, message);

                if (status.equals("1")) {
                    // Delete mode needs only status "1"; no data object is read from the reply.
                    if (isDeleteBeneficiary) {
                        Intent beneficiary = new Intent(INSTPayRemitterVerificationCode.this, INSTPayBeneficiaries.class);
                        setResult(RESULT_OK, beneficiary);
                        finish();
                    } else {
                        JSONObject data = mainObject.getJSONObject("data");
                        JSONObject remitter = data.getJSONObject("remitter");
                        remitter.getString("id");
                        String isVerified = remitter.getString("is_verified");

                        // Any is_verified other than "1" leaves this screen open with no result
                        // set.
                        if (isVerified.equals("1")) {
                            Intent mobileVerification = new Intent(INSTPayRemitterVerificationCode.this, INSTPayMobileVerification.class);
                            // Registration mode names INSTPayRemitterRegistration instead, which
                            // is the class that starts this screen with isRegistration true.
                            if (isRegistration) {
                                mobileVerification = new Intent(INSTPayRemitterVerificationCode.this, INSTPayRemitterRegistration.class);
                            }
                            setResult(RESULT_OK, mobileVerification);
                            finish();
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key is only logged, and the screen stays open.
                e.printStackTrace();
            }
        }
    }
}
