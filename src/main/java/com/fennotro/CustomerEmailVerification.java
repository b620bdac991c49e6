/*
 * Checks an email address and then runs a two-step server exchange: a verification request and,
 * when that answers with responseCode39, an OTP request to the same address. requestState records
 * which request is outstanding, so onResponse can tell the two replies apart. If the OTP reply is
 * not one of the error strings "0" to "3", it is taken as the OTP itself. That OTP is forwarded to
 * CustomerVerifyEmailOTP with the email, mobile number and refer code, and this screen closes. The
 * mobile number and refer code arrive as extras from the previous step.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.HashMap;

public class CustomerEmailVerification extends AppCompatActivity implements ResponseListener {

    public EditText email;
    public Button sendButton;
    public String mobileNumber = "";
    /**
     * 0 means no request has been sent yet, and onResponse ignores every reply until one of the
     * two states below is set.
     */
    public Integer requestState = 0;
    public final Integer otpSentState = 3;
    public final Integer emailSentState = 4;
    public String referCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_email_verification);

        email = findViewById(R.id.txtEmailID);
        sendButton = findViewById(R.id.btnSend);

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, both fields keep their empty defaults
        // and are still forwarded as empty strings.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }

        ViewUtils.applyClickEffect(sendButton);
    }

    /**
     * An empty field or text that fails Patterns.EMAIL_ADDRESS sets an error on the field and
     * stops the request.
     */
    public void onSendClick(View v) {
        Boolean valid = true;

        if (FormUtils.textViewEquals(email, "")) {
            valid = false;
            email.setError(getResources().getString(R.string.please_enter_email_id));
            email.requestFocus();
        } else if (!FormUtils.textViewEquals(email, "")) {
            // The text is trimmed before matching, so surrounding spaces do not make an address
            // fail the pattern.
            String emailID = email.getText().toString().trim();
            if(!Patterns.EMAIL_ADDRESS.matcher(emailID).matches()) {
                valid = false;
                email.setError(getResources().getString(R.string.please_enter_valid_email_id));
                email.requestFocus();
            }
        }

        if(valid) {
            HashMap<String, String> data = new HashMap<>();
            FormUtils.putTextViewValue(email, data, "email");
            // The state is set before sending so that the reply is handled as the verification
            // step.
            requestState = emailSentState;
            new ApiRequest(this, this, ApiUrls.sendEmailVerification, data, this, true).send();
        }
    }

    @Override
    public void onResponse(String output, boolean isError) {
        if(!isError) {
            // compareTo compares the numeric values of the Integer objects, not their identity.
            if(requestState.compareTo(emailSentState) == 0) {
                if (output.equals(ResponseCode.responseCode39.toString())) {
                    // Send OTP
                    HashMap<String, String> data = new HashMap<>();
                    FormUtils.putTextViewValue(email, data, "email");
                    requestState = otpSentState;
                    new ApiRequest(this, this, ApiUrls.sendEmailOtp, data, this, true).send();
                } else if (output.equals(ResponseCode.responseCode40.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.email_id_already_exists));
                }
            } else if(requestState.compareTo(otpSentState) == 0) {
                // The strings "0" to "3" are mapped to error messages; for example, a reply of "3"
                // shows the company-email-not-found toast.
                if(output.equals("0")) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.regenerate_otp));
                } else if(output.equals("1")) {
                    AppUtils.showToast(this, MessageType.WARNING ,getResources().getString(R.string.please_enter_valid_email_id));
                } else if(output.equals("2")) {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_enter_email_id));
                } else if(output.equals("3")) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    // Any other reply is passed on as the OTP, along with the trimmed email that
                    // was sent.
                    Intent intent = new Intent(this, CustomerVerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    intent.putExtra("EmailID", email.getText().toString().trim());
                    intent.putExtra("OTP", output);
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    // finish removes this screen, so going back from the OTP screen does not
                    // return here.
                    finish();
                }
            }
        }
    }
}
