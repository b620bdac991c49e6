/*
 * Collects a sender's mobile number and name, checks them, and posts them to the DMT
 * sender-registration endpoint. When the server replies with the status matching
 * ResponseCode.responseCode57, it opens DMTVerificationCode with the returned reference number and
 * the entered details, then closes itself. onCreate binds the views and prefills the number from
 * an incoming "MobileNumber" extra. onRegisterClick validates and sends the request, and the reply
 * comes back through the ResponseListener callback onResponse.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class DMTSenderRegistration extends AppCompatActivity implements ResponseListener {

    public Button registerButton;
    public TextInputEditText mobileNumberInput, senderNameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_sender_registration);

        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        senderNameInput = findViewById(R.id.txtSenderName);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // The caller may pass a number it already knows; without the extra the field stays empty
        // for the user to fill.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyClickEffect(registerButton);
    }

    /**
     * Checks run in order and stop at the first failure: an empty number, then a length other than
     * exactly 10, then an empty name. For example "98765" fails the second check and shows a
     * toast, while a missing name shows an inline error on its field instead.
     */
    public void onRegisterClick(View view) {
        boolean isValid;
        if (FormUtils.textViewEquals(mobileNumberInput, "")) {
            isValid = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormUtils.getEditTextLength(mobileNumberInput) != 10) {
            isValid = false;
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormUtils.textViewEquals(senderNameInput, "")) {
            isValid = false;
            senderNameInput.setError(getResources().getString(R.string.please_enter_sender_name));
            senderNameInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> postData = new HashMap<String, String>();
            // The number is added through FormUtils under "mobile_number", while the name is
            // trimmed and passed through AppUtils.encrypt here before going in under "name".
            FormUtils.putTextViewValue(mobileNumberInput, postData, "mobile_number");
            postData.put("name", AppUtils.encrypt(senderNameInput.getText().toString().trim()));

            // The activity is passed both as context and as the listener, so the server reply
            // arrives in onResponse below.
            new ApiRequest(this, this, ApiUrls.DMT_SENDER_REGISTRATION, postData, this, true).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies get no handling here; only a successful reply is parsed.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // The server message is shown for every status before branching, so the other
                // branches need no toast of their own.
                AppUtils.showToast(this, MessageType.INFO, message);

                // Only this status moves on: the reference number, trimmed number and name go to
                // DMTVerificationCode, and finish() drops this screen from the back stack so back
                // does not return to the form.
                if (status.equals(ResponseCode.responseCode57.toString())) {
                    String referenceNumber = jsonObject.getString("ref_no");

                    Intent intent = new Intent(this, DMTVerificationCode.class);
                    intent.putExtra("ReferenceNumber", referenceNumber);
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    intent.putExtra("SenderName", senderNameInput.getText().toString().trim());
                    startActivity(intent);
                    finish();

                } else if (status.equals(ResponseCode.responseCode58.toString())) {
                    // Nothing more to do for this status; the message was already shown.
                } else if (status.equals(ResponseCode.responseCode59.toString())) {
                    // Nothing more to do for this status; the message was already shown.
                }
            } catch (Exception e) {
                // Malformed JSON or a missing "status", "message" or "ref_no" key lands here and
                // is only logged. If "status" or "message" is missing, no toast is shown.
                e.printStackTrace();
            }
        }
    }
}
