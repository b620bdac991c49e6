/*
 * Collects a remitter's mobile number, first name, last name and pincode, checks them in
 * onRegisterClick, and posts them encrypted to the remitter registration endpoint. The server
 * reply comes back through onResponse. A remitter with is_verified "0" is sent to
 * INSTPayRemitterVerificationCode for an OTP under request code 1234. A remitter with is_verified
 * "1" ends this screen at once with RESULT_OK. When the OTP screen returns RESULT_OK,
 * onActivityResult ends this screen the same way. onCreate must run first, because it binds the
 * input fields and pre-fills the mobile number from the launching intent.
 */
package com.fennotro.wallet.money_transfer.dmt.instant_pay;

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
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class INSTPayRemitterRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileNumber, firstName, lastName, pincode;
    public Button btnRegister;

    /**
     * Checks run in order and stop at the first failure: empty mobile number, a mobile number that
     * is not exactly 10 characters after trimming, then an empty first name, last name or pincode,
     * then a pincode that is not exactly 6 characters. Mobile errors show a toast, while the other
     * fields get an inline error and focus. Only length is checked, so any 10 trimmed characters
     * count as a mobile number.
     */
    public void onRegisterClick(View view) {
        Boolean valid = false;
        if (mobileNumber.getText().toString().trim().equals("")) {
            AppUtils.showToast(INSTPayRemitterRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (mobileNumber.getText().toString().trim().length() != 10) {
            AppUtils.showToast(INSTPayRemitterRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (firstName.getText().toString().trim().equals("")) {
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            firstName.requestFocus();
        } else if (lastName.getText().toString().trim().equals("")) {
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            lastName.requestFocus();
        } else if (pincode.getText().toString().trim().equals("")) {
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            pincode.requestFocus();
        } else if (pincode.getText().toString().trim().length() != 6) {
            pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincode.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            // Each value is trimmed and then passed through AppUtils.encrypt before it goes into
            // the map; the keys are the request's field names.
            params.put("mobile_number", AppUtils.encrypt(mobileNumber.getText().toString().trim()));
            params.put("name", AppUtils.encrypt(firstName.getText().toString().trim()));
            params.put("surname", AppUtils.encrypt(lastName.getText().toString().trim()));
            params.put("pincode", AppUtils.encrypt(pincode.getText().toString().trim()));

            // This activity is passed as the ResponseListener, so the reply arrives in onResponse
            // below.
            new ApiRequest(INSTPayRemitterRegistration.this, INSTPayRemitterRegistration.this, ApiUrls.REMITTER_REGISTRATION_URL, params,
                    INSTPayRemitterRegistration.this, Boolean.TRUE).send();
        }
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        // Error replies are ignored here, and the screen stays open.
        if (!isError) {
            try {
                JSONObject mainObject = new JSONObject(resp);
                String status = mainObject.getString("status");
                String message = mainObject.getString("message");

                // The server message is shown as a success toast before the status is checked,
                // even when the status is not "1".
                AppUtils.showToast(INSTPayRemitterRegistration.this, MessageType.SUCCESS, message);

                // Only status "1" moves on; any other status leaves the user on this screen.
                if (status.equals("1")) {
                    JSONObject data = mainObject.getJSONObject("data");
                    JSONObject remitter = data.getJSONObject("remitter");
                    String remitterid = remitter.getString("id");
                    String isVerified = remitter.getString("is_verified");

                    // An is_verified of "0" means an OTP is still needed. The remitter id and
                    // trimmed mobile number are passed on, and isRegistration true makes the OTP
                    // screen name this class in its result intent.
                    if (isVerified.equals("0")) {
                        Intent verifyOTP = new Intent(INSTPayRemitterRegistration.this, INSTPayRemitterVerificationCode.class);
                        verifyOTP.putExtra("RemitterID", remitterid);
                        verifyOTP.putExtra("MobileNumber", mobileNumber.getText().toString().trim());
                        verifyOTP.putExtra("isRegistration", true);
                        // Request code 1234 must match the check in onActivityResult, or a
                        // successful OTP would not close this screen.
                        startActivityForResult(verifyOTP, 1234);
                    } else {
                        // An is_verified value other than "0" or "1" does nothing.
                        if (isVerified.equals("1")) {
                            Intent mobileVerification = new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class);
                            // The intent only names INSTPayMobileVerification as its component; it
                            // is handed back to the caller as result data and is never started
                            // here.
                            setResult(RESULT_OK, mobileVerification);
                            finish();
                        }
                    }
                }
            } catch (JSONException e) {
                // A missing key or malformed JSON stops processing where it occurs and is only
                // logged; if message was missing, no toast was shown either.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or an OTP screen closed without RESULT_OK, leaves this screen
        // open.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            Intent mobileVerification = new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class);
            setResult(RESULT_OK, mobileVerification);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Enables the up arrow, which onSupportNavigateUp turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumber = findViewById(R.id.txtMobileNumber);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        pincode = findViewById(R.id.txtPincode);
        btnRegister = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // A mobile number passed by the caller is pre-filled, and the user can still edit it.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyClickEffect(btnRegister);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The back press finishes the activity first, and then the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
