/*
 * Verifies the OTP sent to a mobile number and, on success, builds that number's beneficiary list
 * from the reply and opens the beneficiaries screen in place of this one. The number and
 * transaction id come from the launching intent, the six digits arrive through an in-app keyboard,
 * and each request is sent encrypted. The shared mode field tells the single onResponse callback
 * whether the reply answers a verify or a resend. A successful resend swaps in the new transaction
 * id and restarts the 60-second countdown that hides the resend link.
 */
package com.fennotro.wallet.money_transfer.dmt.go_processing;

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
import app.moneytransfer.beneficiary.goprocessing.bank.BeneficiaryItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPVerificationCode extends AppCompatActivity implements ResponseListener, BooleanCallback{

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView;
    public TextView resendText, counterText;
    public LinearLayout resendLayout;

    public CountDownTimer resendTimer;
    /**
     * Countdown length in milliseconds; dividing by 1000 gives the 60 shown at the start and after
     * finishing.
     */
    public Long timerDuration = 60000L;

    public String mobileNumber, transactionId;
    /**
     * mode starts at 0, which matches neither branch of onResponse, so replies that arrive before
     * any request are ignored.
     */
    public Integer mode = 0, verifyMode = 1, resendMode = 2;

    /**
     * Empty input, or any length other than six, shows an error and refocuses the field; only a
     * six-character code is sent, together with the transaction id and number.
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

            // The reply reaches onResponse with mode already set to verifyMode.
            new ApiRequest(this, this, ApiUrls.VERIFY_OTP, params, this, true).send();
        }
    }

    public final void startResendTimer() {
        resendText.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        counterText.setText("60");

        resendTimer = new CountDownTimer(timerDuration, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 45300 ms displays 45.
                counterText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                // Resets the label to 60 and brings back the resend link.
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
                    // The server message is shown for every status, before the status is checked.
                    AppUtils.showToast(this, MessageType.INFO, message);
                    // On responseCode60 the reply must carry the user name, three limits and a
                    // beneficiary array; any missing key throws and skips navigation.
                    if (status.equals(ResponseCode.responseCode60.toString())) {
                        String user_name = jsonObject.getString("user_name");
                        String remaining_limit = jsonObject.getString("remaining_limit");
                        String total_limit = jsonObject.getString("total_limit");
                        String consume_limit = jsonObject.getString("consume_limit");

                        // Built fresh for each reply; an empty beneficiary array yields an empty
                        // list that is still passed on.
                        ArrayList<BeneficiaryItem> list = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("beneficiary");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Every beneficiary needs all fourteen keys; one missing field in any
                            // entry sends the whole reply into the catch block.
                            String beneficiary_id = object.getString("beneficiary_id");
                            String beneficiary_name = object.getString("beneficiary_name");
                            String beneficiary_account_no = object.getString("beneficiary_account_no");
                            String beneficiary_type = object.getString("beneficiary_type");
                            String beneficiary_ifsc_code = object.getString("beneficiary_ifsc_code");
                            String beneficiary_bank_name = object.getString("beneficiary_bank_name");
                            String beneficiary_bank_code = object.getString("beneficiary_bank_code");
                            String is_active = object.getString("is_active");

                            String is_verified = object.getString("is_verified");
                            String verified_on = object.getString("verified_on");
                            String verification_available = object.getString("verification_available");
                            String delete_available = object.getString("delete_available");

                            String disabled_available = object.getString("disabled_available");
                            String enable_available = object.getString("enable_available");

                            //Add into List
                            BeneficiaryItem beneficiaryItem = new BeneficiaryItem(beneficiary_id, beneficiary_name, beneficiary_type, beneficiary_account_no, beneficiary_bank_name, beneficiary_bank_code, beneficiary_ifsc_code, is_active, is_verified, verified_on, verification_available, delete_available, disabled_available, enable_available);
                            // The item built above takes its fields in constructor order, which
                            // differs from the reading order: type comes before account number,
                            // and bank name and code come before IFSC.
                            list.add(beneficiaryItem);
                        }

                        // The number, user name, three limits and the list go to GPBeneficiaries;
                        // finish then removes this screen, so back does not return to OTP entry.
                        Intent intent = new Intent(this, GPBeneficiaries.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("user_name", user_name);
                        intent.putExtra("remaining_limit", remaining_limit);
                        intent.putExtra("total_limit", total_limit);
                        intent.putExtra("consume_limit", consume_limit);
                        intent.putExtra("BeneficiaryList", list);
                        startActivity(intent);
                        finish();
                    } else if (status.equals(ResponseCode.responseCode61.toString())) {
                        // On responseCode61 the boxes are only cleared; the message was already
                        // shown above.
                        otpView.setText("");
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
        setContentView(R.layout.activity_g_p_verification_code);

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
        // Submit on the keyboard arrives in onBooleanResult, which verifies only when the result
        // is true.
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Without both extras, the number and id stay null and the message keeps its layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // Entering the sixth digit starts verification automatically, alongside the keyboard's
        // submit.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp();
            }
        });

        // The resend link stays hidden until this first countdown ends.
        startResendTimer();
    }

    public void onResendCodeClick(View view) {
        // Set before sending so that the resend branch parses the reply; the current transaction
        // id is sent with the number.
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
