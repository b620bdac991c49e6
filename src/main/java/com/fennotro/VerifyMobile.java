/*
 * Collects a mobile number, validates it, and posts it to the verifyMobile endpoint through
 * ApiRequest, with this activity as the response listener. pendingRequest records which request is
 * outstanding so onResponse can tell which reply it is handling. On the reply that matches
 * responseCode40 it opens VerifyOTP with the number and closes itself.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.util.HashMap;

public class VerifyMobile extends AppCompatActivity implements ResponseListener {

    public EditText mobileNumberField;
    public Button sendButton;
    /**
     * Starts at 0 and is set to otpRequestCode just before the request goes out; onResponse acts
     * only when the two match.
     */
    public Integer pendingRequest = 0;
    public final Integer otpRequestCode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);

        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the error appears while the number is still being
                // typed whenever FormUtils rejects the current text.
                if (!FormUtils.isValidEditText(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        });

        ViewUtils.applyClickEffect(sendButton);
    }

    /**
     * Checks run in order: empty, then length, then FormUtils validity. The first failure sets its
     * error and stops, so a nine-digit entry gets the valid-number message without the validity
     * check running.
     */
    public void onSendClick(View v) {
        Boolean verify = false;
        if (FormUtils.textViewEquals(mobileNumberField, "")) {
            verify = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberField.requestFocus();
        }
        else if (FormUtils.getEditTextLength(mobileNumberField) != 10) {
            verify = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberField.requestFocus();
        } else if (!FormUtils.isValidEditText(mobileNumberField)) {
            verify = false;
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberField.requestFocus();
        } else {
            verify = true;
        }

        if (verify) {
            HashMap<String, String> data = new HashMap<>();
            // The number is sent under the key "mobile".
            FormUtils.putTextViewValue(mobileNumberField, data, "mobile");

            pendingRequest = otpRequestCode;
            new ApiRequest(VerifyMobile.this, VerifyMobile.this, ApiEndpoints.verifyMobile, data,
                    VerifyMobile.this, Boolean.TRUE).send();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Failed requests are ignored here.
        if (!isError) {
            // Only replies to the OTP request are examined: responseCode39 shows a no-account
            // error, responseCode40 moves on, and any other reply does nothing.
            if (pendingRequest.compareTo(otpRequestCode) == 0) {
                if (response.equals(ResponseCode.responseCode39.toString())) {
                    AppUtils.showToast(VerifyMobile.this, UiStyles.error,
                            getResources().getString(R.string.no_account_registered_with_this_mobile_number));
                } else if (response.equals(ResponseCode.responseCode40.toString())) {
                    Intent intent = new Intent(VerifyMobile.this, VerifyOTP.class);
                    // VerifyOTP reads this same MobileNumber key to start the Firebase request;
                    // finishing here removes this screen from the back stack.
                    intent.putExtra("MobileNumber", mobileNumberField.getText().toString().trim());
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
