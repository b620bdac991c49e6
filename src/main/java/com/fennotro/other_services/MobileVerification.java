/*
 * Asks for a mobile number and agreement to the terms, then requests an OTP for that number. On
 * success it opens VerifyFirebaseMobileOTP with the number and closes itself. onCreate wires the
 * views, builds a terms link in the app's language and adds a live check on the mobile field.
 * onSendClick validates the input and sends the request. onResponse reads the reply according to
 * currentRequest, which onSendClick sets just before sending.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.WebViewActivity;
import com.fennotro.patil_recharge.R;

import app.ui.listeners.AppConstants;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.ui.text.FormUtils;

import java.util.HashMap;

public class MobileVerification extends AppCompatActivity implements ResponseListener {

    public Button sendButton;
    /**
     * Code of the request sent last. It starts at 0, which matches neither constant, so onResponse
     * ignores replies until onSendClick assigns it.
     */
    public Integer currentRequest = 0;
    public final Integer REQUEST_SEND_OTP = 1;
    public final Integer REQUEST_FIREBASE_OTP = 2;

    public TextInputEditText mobileInput;
    public CheckBox checkBox;

    /**
     * Checks run in order and stop at the first failure: an empty field, then a value that is not
     * 10 characters or is rejected by FormUtils.isValidEditText, then an unchecked terms box. Only
     * the terms failure uses a toast; the others mark the field and focus it.
     */
    public void onSendClick(View view)
    {
        Boolean valid = false;
        if (FormUtils.textViewEquals(mobileInput, ""))
        {
            valid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (FormUtils.getEditTextLength(mobileInput) != 10 || !FormUtils.isValidEditText(mobileInput)) {
            valid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        } else if (!checkBox.isChecked()) {
            valid = false;
            AppUtils.showToast(MobileVerification.this, MessageType.ERROR, getResources().getString(R.string.please_check_terms_and_conditions));
        } else {
            valid = true;
        }

        if (valid)
        {
            HashMap<String, String> data = new HashMap<>();
            FormUtils.putTextViewValue(mobileInput, data, "mobile");
            // The SEND_OTP endpoint is called with REQUEST_FIREBASE_OTP recorded, so its reply is
            // handled by the REQUEST_FIREBASE_OTP branch of onResponse.
            currentRequest = REQUEST_FIREBASE_OTP;
            new ApiRequest(MobileVerification.this, MobileVerification.this, ApiEndpoints.SEND_OTP, data, MobileVerification.this, true).send();
        }
    }

    @Override
    public void onResponse(String response, boolean hasError) {
        if (hasError)
            return;
        if (currentRequest.compareTo(REQUEST_SEND_OTP) == 0) {
            if (!response.equals("1")) {
                Intent intent = new Intent(MobileVerification.this, VerifyMobileOTP.class);
                intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                intent.putExtra("OTP", response);
                startActivity(intent);
                finish();
            } else {
                AppUtils.showToast(MobileVerification.this, MessageType.WARNING, getResources().getString(R.string.regenerate_otp));
            }
        } else if (currentRequest.compareTo(REQUEST_FIREBASE_OTP) == 0) {
            // Code 39 passes the trimmed number to VerifyFirebaseMobileOTP and closes this screen,
            // so going back does not return here. Code 40 shows the mobile-number-exists warning.
            // Any other reply leaves the screen as it is without feedback.
            if (response.equals(ResponseCode.responseCode39.toString()))
            {
                Intent intent = new Intent(MobileVerification.this, VerifyFirebaseMobileOTP.class);
                intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                startActivity(intent);
                finish();
            } else if (response.equals(ResponseCode.responseCode40.toString())) {
                AppUtils.showToast(MobileVerification.this, MessageType.WARNING, getResources().getString(R.string.mobile_number_already_exists));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);
        checkBox = findViewById(R.id.cbTerms);

        // The link phrase follows the app language: a Hindi phrase for hi, a Marathi phrase for
        // mr, and English otherwise. The phrase is paired with a handler that opens the terms page
        // in WebViewActivity, titled with the localized terms string.
        String text = "Terms and Conditions";

        if(AppUtils.getLanguageCode(MobileVerification.this).equals("hi"))
            text = "नियम और शर्तों";
        else if(AppUtils.getLanguageCode(MobileVerification.this).equals("mr"))
            text = "अटी व शर्तींशी";

        AppUtils.setClickableLinks(checkBox, new Pair[] {new Pair<String, View.OnClickListener>(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileVerification.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                startActivity(intent);
            }
        })});


        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the number after every edit, so an invalid entry is flagged while
                // typing rather than only on send. Focus is requested on each failing edit.
                if (!FormUtils.isValidEditText(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // Only the send button gets the click effect. The terms link is handled through the
        // checkbox text set up above.
        ViewUtils.applyClickEffect(sendButton);

    }

}
