/*
 * Registers a new money-transfer sender from a form holding mobile number, name, address, city,
 * state and pincode. On start it prefills the mobile number if one is passed in and fetches the
 * state list into the spinner. The register button validates the form and sends it encrypted. Both
 * calls share one listener, so currentRequest is set before each send and tells onResponse which
 * reply it holds. A code57 reply moves on to mobile verification.
 */
package com.fennotro.wallet.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.StateItem;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPSenderRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText txtMobileNumber, txtCustomerName, txtAddress, txtCity, txtPincode;
    public SmartMaterialSpinner spState;
    public Button btnRegister;

    /**
     * Holds the tag of the request just sent. The starting value 0 matches neither branch in
     * onResponse.
     */
    public Integer currentRequest = 0;
    public final Integer registerRequest = 1, statesRequest = 2;

    /**
     * Click handler for register. Checks run in order and stop at the first failure. Mobile number
     * and pincode are checked by length only: exactly 10 and 6 characters after trimming, so a
     * 9-character number is rejected.
     */
    public void onRegisterClick(View view) {
        Boolean valid = true;
        if (txtMobileNumber.getText().toString().trim().equals("")) {
            valid = false;
            AppUtils.showToast(GPSenderRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_mobile_number));
        } else if (txtMobileNumber.getText().toString().trim().length() != 10) {
            valid = false;
            AppUtils.showToast(GPSenderRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (txtCustomerName.getText().toString().trim().equals("")) {
            valid = false;
            txtCustomerName.setError(getResources().getString(R.string.please_enter_customer_name));
            txtCustomerName.requestFocus();
        } else if (txtAddress.getText().toString().trim().equals("")) {
            valid = false;
            txtAddress.setError(getResources().getString(R.string.please_enter_address));
            txtAddress.requestFocus();
        } else if (txtCity.getText().toString().trim().equals("")) {
            valid = false;
            txtCity.setError(getResources().getString(R.string.please_enter_city));
            txtCity.requestFocus();
        } else if (spState.getSelectedItem() == null) {
            valid = false;
            AppUtils.showToast(GPSenderRegistration.this, MessageType.ERROR, getResources().getString(R.string.please_select_state));
        } else if (txtPincode.getText().toString().trim().equals("")) {
            valid = false;
            txtPincode.setError(getResources().getString(R.string.please_enter_pincode));
            txtPincode.requestFocus();
        } else if (txtPincode.getText().toString().trim().length() != 6) {
            valid = false;
            txtPincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            txtPincode.requestFocus();
        }
        if (valid) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encrypt(txtMobileNumber.getText().toString().trim()));
            params.put("name", AppUtils.encrypt(txtCustomerName.getText().toString().trim()));
            params.put("address", AppUtils.encrypt(txtAddress.getText().toString().trim()));
            params.put("city", AppUtils.encrypt(txtCity.getText().toString().trim()));
            // The state is sent as its code, not its displayed name.
            params.put("state", AppUtils.encrypt(((StateItem) spState.getSelectedItem()).stateCode));
            params.put("pincode", AppUtils.encrypt(txtPincode.getText().toString().trim()));
            currentRequest = registerRequest;
            ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.gpSenderRegistration, params, this, true);
            apiRequest.send();
        }
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            if (currentRequest.compareTo(registerRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The server message is shown for every status, before the status is checked.
                    AppUtils.showToast(GPSenderRegistration.this, MessageType.SUCCESS, message);
                    // Only code57 leaves this screen, replacing it with mobile verification. Any
                    // other status keeps the form open for another try.
                    if (status.equals(ResponseCode.responseCode57.toString())){
                        Intent intent = new Intent(GPSenderRegistration.this, GPMobileVerification.class);
                        startActivity(intent);
                        finish();
                    } else if (status.equals(ResponseCode.responseCode58.toString())){
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(statesRequest) == 0) {
                // States arrive as a JSON array of objects with state_name and state_code. If
                // parsing stops part-way, the states read so far still go into the spinner, and
                // the list is empty if none parsed.
                ArrayList<StateItem> list = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String stateName = jsonObject.getString("state_name");
                        String stateCode = jsonObject.getString("state_code");
                        StateItem item = new StateItem(stateCode, stateName);
                        list.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                spState.setItem(list);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_sender_registration);
        getSupportActionBar().setTitle(R.string.customer_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtCustomerName = findViewById(R.id.txtCustomerName);
        txtAddress = findViewById(R.id.txtAddress);
        txtCity = findViewById(R.id.txtCity);
        spState = findViewById(R.id.spState);
        txtPincode = findViewById(R.id.txtPincode);
        btnRegister = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Prefills the number passed by the launching screen; otherwise the user types it.
        if (intent.hasExtra("MobileNumber")){
            txtMobileNumber.setText(intent.getStringExtra("MobileNumber"));
        }

        // States are requested as soon as the screen opens, and the reply fills spState in the
        // statesRequest branch.
        currentRequest = statesRequest;
        HashMap<String, String> params = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.stateList, params, this, true);
        apiRequest.send();

        ViewUtils.applyClickEffect(btnRegister);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
