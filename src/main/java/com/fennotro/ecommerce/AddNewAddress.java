/*
 * Collects a delivery address in a form and sends it to the server, either as a new address or as
 * an update to one passed in. onCreate binds the seven fields and fills them in edit mode. It also
 * wires the save button, whose handler checks the fields in a fixed order and, if all pass, builds
 * the request map and sends an ApiRequest with this activity as listener. onResponse reads the
 * server's reply code and shows a toast; on success it finishes with RESULT_OK so the calling
 * screen can react. isEdit and savedAddress are set only in onCreate, and they decide both the URL
 * and which messages are shown.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.ecommerce.product.Address;
import app.ui.text.FormUtils;

import java.util.HashMap;

public class AddNewAddress extends AppCompatActivity implements ResponseListener {

    /**
     * The click handler checks these in the order name, mobile, address, pincode, taluka,
     * district, state, and the first failure stops the checks.
     */
    public EditText nameField, mobileField, addressField, stateField, districtField, pincodeField, talukaField;
    public RoundRectView saveView;
    /**
     * Set only when both the address and isEdit extras are present. In edit mode savedAddress
     * supplies the id sent as address_id.
     */
    public Address savedAddress;
    /**
     * Chooses UPDATE_ADDRESS over ADD_ADDRESS when saving, and the update messages over the save
     * messages in onResponse.
     */
    public Boolean isEdit = false;
    public TextView saveAddressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);

        getSupportActionBar().setTitle(R.string.add_new_address);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameField = findViewById(R.id.txtName);
        mobileField = findViewById(R.id.txtMobileNumber);
        saveView = findViewById(R.id.saveView);
        addressField = findViewById(R.id.txtAddress);
        stateField = findViewById(R.id.txtState);
        districtField = findViewById(R.id.txtDistrict);
        pincodeField = findViewById(R.id.txtPincode);
        talukaField = findViewById(R.id.txtTaluka);
        saveAddressView = findViewById(R.id.saveAddress);

        Intent intent = getIntent();
        // Both extras are required; if either is missing the screen stays in add mode with empty
        // fields. isEdit is read from the extra and defaults to false.
        if (intent.hasExtra("address") && intent.hasExtra("isEdit")) {
            savedAddress = (Address) intent.getSerializableExtra("address");
            isEdit = intent.getBooleanExtra("isEdit", false);

            getSupportActionBar().setTitle(R.string.update_address);

            saveAddressView.setText(R.string.update_address);

            nameField.setText(savedAddress.name);
            mobileField.setText(savedAddress.mobileNumber);
            addressField.setText(savedAddress.address);
            pincodeField.setText(savedAddress.pincode);
            talukaField.setText(savedAddress.taluka);
            districtField.setText(savedAddress.district);
            stateField.setText(savedAddress.state);
        }

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else-if chain flags only the first invalid field, so at most one error
                // appears per tap; for example, an empty name hides a bad mobile number until the
                // name is filled.
                Boolean cancel = false;
                EditText focusView = null;

                if (FormUtils.textViewEquals(nameField, "")) {
                    cancel = true;
                    focusView = nameField;
                    nameField.setError(getResources().getString(R.string.please_enter_name));
                } else if (FormUtils.textViewEquals(mobileField, "")) {
                    cancel = true;
                    focusView = mobileField;
                    mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
                } else if (!FormUtils.textViewEquals(mobileField, "") && FormUtils.getEditTextLength(mobileField) != 10) {
                    cancel = true;
                    focusView = mobileField;
                    mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                } else if (FormUtils.textViewEquals(addressField, "")) {
                    cancel = true;
                    focusView = addressField;
                    addressField.setError(getResources().getString(R.string.please_enter_address));
                } else if (FormUtils.textViewEquals(pincodeField, "")) {
                    cancel = true;
                    focusView = pincodeField;
                    pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
                } else if (!FormUtils.textViewEquals(pincodeField, "") && FormUtils.getEditTextLength(pincodeField) != 6) {
                    cancel = true;
                    focusView = pincodeField;
                    pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
                } else if (FormUtils.textViewEquals(talukaField, "")) {
                    cancel = true;
                    focusView = talukaField;
                    talukaField.setError(getResources().getString(R.string.please_enter_taluka_or_city));
                } else if (FormUtils.textViewEquals(districtField, "")) {
                    cancel = true;
                    focusView = districtField;
                    districtField.setError(getResources().getString(R.string.please_enter_district));
                } else if (FormUtils.textViewEquals(stateField, "")) {
                    cancel = true;
                    focusView = stateField;
                    stateField.setError(getResources().getString(R.string.please_enter_state));
                }

                if (cancel) {
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                } else {
                    // Values go in under the server's keys through FormUtils.putTextViewValue; the
                    // taluka field is sent under the key city.
                    HashMap<String, String> map = new HashMap<>();

                    String url;
                    if (isEdit) {
                        url = ApiUrls.UPDATE_ADDRESS;
                        // savedAddress is always set when isEdit is true, because both come from
                        // the same extras block. The id is trimmed before it is passed to
                        // AppUtils.encrypt.
                        map.put("address_id", AppUtils.encrypt(savedAddress.id.trim()));
                    } else {
                        url = ApiUrls.ADD_ADDRESS;
                    }

                    FormUtils.putTextViewValue(nameField, map, "name");
                    FormUtils.putTextViewValue(mobileField, map, "mobile_number");
                    FormUtils.putTextViewValue(addressField, map, "address");
                    FormUtils.putTextViewValue(pincodeField, map, "pincode");
                    FormUtils.putTextViewValue(talukaField, map, "city");
                    FormUtils.putTextViewValue(districtField, map, "district");
                    // state is added directly rather than through putTextViewValue: it is trimmed
                    // and passed through AppUtils.encrypt.
                    map.put("state", AppUtils.encrypt(stateField.getText().toString().trim()));

                    // The reply arrives in onResponse because this activity is passed as the
                    // listener.
                    new ApiRequest(getApplicationContext(), AddNewAddress.this, url, map, AddNewAddress.this, false).send();
                }
            }
        });
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only responses where isError is false are handled. Any reply other than the SUCCESS or
        // FAILURE code is ignored and the screen stays open.
        if(!isError) {
            if (!isEdit) {
                // On success the result is RESULT_OK and the screen closes, so the caller receives
                // it in its onActivityResult.
                if(response.equals(ResponseCode.SUCCESS.toString())){
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.address_saved_successfully));

                    Intent intent = new Intent(this, DeliveryAddressList.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if(response.equals(ResponseCode.FAILURE.toString())){
                    // On FAILURE only a toast is shown, and the form keeps its input for another
                    // try.
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.address_saved_failed));
                }
            } else {
                if (response.equals(ResponseCode.SUCCESS.toString())) {
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.address_updated_successfully));

                    Intent intent = new Intent(this, DeliveryAddressList.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (response.equals(ResponseCode.FAILURE.toString())) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.failed_to_update_address));
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back: the screen closes without setting a result, so the caller gets the
        // default cancelled result rather than RESULT_OK.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
