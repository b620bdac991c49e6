/*
 * Checks that an entered email address is well formed, then runs two server calls in turn: one
 * asks whether the address is already registered, and the second asks for an email OTP. The shared
 * requestStep field records which call is pending, so onResponse knows how to read the reply. A
 * reply that matches no status code from the OTP call is taken as the OTP itself. That OTP, the
 * email and the mobile number passed in are then handed to VerifyEmailOTP, and this screen closes.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.HashMap;

public class EmailVerification extends AppCompatActivity implements ResponseListener {

    public EditText emailInput;
    public Button sendButton;

    /**
     * Stays empty unless the launching intent carries a "MobileNumber" extra. It is only forwarded
     * to VerifyEmailOTP.
     */
    public String mobileNumber = "";
    // sendStep checks whether the email is already registered, verifyStep requests the OTP
    public Integer requestStep = 0;
    /**
     * Read through compareTo in onResponse, which compares the boxed values rather than object
     * identity.
     */
    public final Integer verifyStep = 3, sendStep = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        emailInput = findViewById(R.id.txtEmailID);
        sendButton = findViewById(R.id.btnSend);

        Intent intent = getIntent();
        // The extra is optional, so a caller that omits it leaves the number empty and the next
        // screen gets "".
        if (intent.hasExtra("MobileNumber"))  mobileNumber = intent.getStringExtra("MobileNumber");

        ViewUtils.applyClickEffect(sendButton);
    }

    public void onSendClick(View view) {
        Boolean isAllGood = true;

        // An empty field stops here with an error on the input. The pattern check below runs only
        // for non-empty text.
        if (FormUtils.textViewEquals(emailInput, "")) {
            isAllGood = false;
            emailInput.setError(getResources().getString(R.string.please_enter_email_id));
            emailInput.requestFocus();
        } else {
            if(!FormUtils.textViewEquals(emailInput, "") && !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                isAllGood = false;
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailInput.requestFocus();
            }
        }

        if (isAllGood) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putTextViewValue(emailInput, params, "email");

            // Must be set before send() so that the reply to CHECK_EMAIL is routed to the sendStep
            // branch.
            requestStep = sendStep;
            new ApiRequest(this, this, ApiEndpoints.CHECK_EMAIL, params, this, Boolean.TRUE).send();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored in both steps, and the user sees no message from this method.
        if(!isError){
            if (requestStep.compareTo(verifyStep) == 0) {
                Integer messageType = MessageType.ERROR;
                String message = "";
                // Codes "0" to "3" each map to a toast. Any other string is treated as the OTP
                // sent to the address.
                if (response.equals("0")) {
                    messageType = MessageType.WARNING;
                    message = getResources().getString(R.string.regenerate_otp);
                } else if (response.equals("1")) {
                    message = getResources().getString(R.string.please_enter_valid_email_id);
                } else if (response.equals("2")){
                    message = getResources().getString(R.string.please_enter_email_id);
                } else if (response.equals("3")) {
                    messageType = MessageType.WARNING;
                    message = getResources().getString(R.string.company_email_id_not_found);
                } else {
                    Intent intent = new Intent(this, VerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    intent.putExtra("EmailID", emailInput.getText().toString().trim());
                    intent.putExtra("OTP", response);
                    startActivity(intent);
                    finish();
                    return;
                }
                AppUtils.showToast(this, messageType, message);
            } else if (requestStep.compareTo(sendStep) == 0) {
                Integer messageType = MessageType.ERROR;
                String message = "";
                // responseCode39 leads straight to the OTP request for the same email. The step
                // switches to verifyStep first so that the next reply is read as an OTP result.
                if (response.equals(ResponseCode.responseCode39.toString())) {
                    HashMap<String, String> params = new HashMap<>();
                    FormUtils.putTextViewValue(emailInput, params, "email");

                    requestStep = verifyStep;
                    new ApiRequest(this, this, ApiEndpoints.SEND_EMAIL_OTP, params, this, Boolean.TRUE).send();
                }  else if (response.equals(ResponseCode.responseCode40.toString())) {
                    messageType = MessageType.WARNING;
                    message = getResources().getString(R.string.email_id_already_exists);
                    AppUtils.showToast(this, messageType, message);
                }
            }
        }
    }
}
