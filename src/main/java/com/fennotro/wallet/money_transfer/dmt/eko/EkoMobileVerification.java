/*
 * Looks up a remitter's mobile number and opens the next screen based on the reply. The number is
 * entered on the InAppKeyboard, whose submit action calls onBooleanResult to validate and then
 * checkMobileNumber to send the encrypted number. Status "2" opens EkoRecipients with the
 * customer's limits and closes this screen. Status "1" opens registration and status "3" opens OTP
 * verification, both with request code 1234. A RESULT_OK from either screen repeats the lookup, so
 * a newly registered or verified number is checked again.
 */
package com.fennotro.wallet.money_transfer.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;
import com.fennotro.views.InAppKeyboard;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BooleanCallback;
import app.common.MessageType;
import app.common.ResponseListener;

import app.ui.text.FormUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class EkoMobileVerification extends AppCompatActivity implements BooleanCallback, ResponseListener {

    public InAppKeyboard inputKeyboard;
    public TextInputEditText mobileNumber;

    /**
     * Submit handler for the keyboard. The mobile must be non-empty, exactly 10 characters long
     * and pass FormUtils.isValidEditText before the lookup runs; otherwise an error toast appears.
     */
    @Override
    public void onBooleanResult(Boolean selected) {
        Boolean flag = false;
        if (FormUtils.editTextEquals(mobileNumber, "")) {
            AppUtils.showToast(EkoMobileVerification.this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else {
            if (FormUtils.getEditTextLength(mobileNumber) == 10 && FormUtils.isValidEditText(mobileNumber)) {
                flag = true;
            } else {
                AppUtils.showToast(EkoMobileVerification.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
            }
        }

        if (flag) {
            checkMobileNumber();
        }
    }

    /**
     * Shared by the submit path and onActivityResult, so the check after registration or OTP sends
     * the same trimmed, encrypted number.
     */
    public final void checkMobileNumber() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(mobileNumber.getText().toString().trim()));
        new ApiRequest(EkoMobileVerification.this, EkoMobileVerification.this, ApiUrls.CHECK_MOBILE, params, EkoMobileVerification.this, true).send();
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            try {
                JSONObject mainObj = new JSONObject(response);

                String status = mainObj.getString("status");
                String message = mainObj.getString("message");

                // Known customer: the data object's mobile, limits and name are passed on as
                // string extras. finish() removes this screen, so going back from recipients does
                // not return here.
                if (status.equals("2")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");

                    String mobile = dataObj.getString("mobile");
                    String usedLimit = dataObj.getString("used_limit");
                    String totalLimit = dataObj.getString("total_limit");
                    String availableLimit = dataObj.getString("available_limit");
                    String name = dataObj.getString("name");

                    Intent intent = new Intent(EkoMobileVerification.this, EkoRecipients.class);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("used_limit", usedLimit);
                    intent.putExtra("total_limit", totalLimit);
                    intent.putExtra("available_limit", availableLimit);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    finish();
                } else if (status.equals("1")) {
                    AppUtils.showToast(EkoMobileVerification.this, MessageType.ERROR, message);
                    Intent intent = new Intent(EkoMobileVerification.this, EkoCustomerRegistration.class);
                    intent.putExtra("MobileNumber", mobileNumber.getText().toString().trim());
                    startActivityForResult(intent, 1234);
                } else if (status.equals("3")) {
                    String otpRefId = mainObj.getJSONObject("data").getString("otp_ref_id");

                    AppUtils.showToast(EkoMobileVerification.this, MessageType.INFO, message);
                    Intent intent = new Intent(EkoMobileVerification.this, EkoVerifyOTP.class);
                    intent.putExtra("MobileNumber", mobileNumber.getText().toString().trim());
                    intent.putExtra("isMobileVerification", true);
                    intent.putExtra("otp_ref_id", otpRefId);
                    startActivityForResult(intent, 1234);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any RESULT_OK on request 1234, from registration or from OTP, runs the lookup again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                checkMobileNumber();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_mobile_verification);

        mobileNumber = findViewById(R.id.txtMobileNumber);
        inputKeyboard = findViewById(R.id.keyboard);

        // Text is entered only through the in-app keyboard
        mobileNumber.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumber.setTextIsSelectable(true);

        // Returning true consumes every touch, so the field's own touch handling never runs.
        mobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the text after every change and marks the field at once when
                // FormUtils.isValidEditText rejects it.
                if (!FormUtils.isValidEditText(mobileNumber)) {
                    mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumber.requestFocus();
                }
            }
        });

        // The keyboard writes through an InputConnection taken from the field itself. The submit
        // listener is this activity, so submitting calls onBooleanResult.
        InputConnection ic = mobileNumber.onCreateInputConnection(new EditorInfo());
        inputKeyboard.setInputConnection(ic);
        inputKeyboard.setSubmitListener(this);
    }
}
