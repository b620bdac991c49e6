/*
 * Lets the user change the security PIN. onChangePINClick checks that both fields are filled and
 * that they differ. It then posts old_pin and the trimmed, encrypted new_pin to changePinUrl with
 * this screen as listener. onResponse maps the returned code to a success, failure or
 * invalid-old-PIN toast and closes the screen only on success.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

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

public class ChangePIN extends AppCompatActivity implements ResponseListener {

    public Button changePinButton;
    public EditText existingPinField, newPinField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_p_i_n);

        existingPinField = findViewById(R.id.txtExistingPIN);
        newPinField = findViewById(R.id.txtNewPIN);
        changePinButton = findViewById(R.id.btnChangePIN);

        ViewUtils.applyClickEffect(changePinButton);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The reply body is matched against each ResponseCode's string form; any other body,
            // or an error reply, changes nothing on this screen.
            if (response.equals(ResponseCode.responseCode32.toString())) {
                AppUtils.showToast(ChangePIN.this, MessageType.SUCCESS, getResources().getString(R.string.PIN_changed_successfully));
                ChangePIN.this.finish();
            } else if (response.equals(ResponseCode.responseCode33.toString())) {
                AppUtils.showToast(ChangePIN.this, MessageType.ERROR, getResources().getString(R.string.failed_to_change_security_access_pin));
            } else if (response.equals(ResponseCode.responseCode50.toString())) {
                AppUtils.showToast(ChangePIN.this, MessageType.WARNING, getResources().getString(R.string.invalid_old_PIN));
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onChangePINClick(View v) {
        // Checks run in order and stop at the first failure, so only one field shows an error and
        // takes focus.
        Boolean isValid = true;

        if (FormUtils.editTextEquals(existingPinField, "")) {
            isValid = false;
            existingPinField.setError(getResources().getString(R.string.please_enter_existing_PIN));
            existingPinField.requestFocus();
        }
        else if (FormUtils.editTextEquals(newPinField,"")) {
            isValid = false;
            newPinField.setError(getResources().getString(R.string.please_enter_new_PIN));
            newPinField.requestFocus();
        }
        else if (FormUtils.getEditTextString(existingPinField).equals(newPinField.getText().toString().trim())) {
            isValid = false;
            newPinField.setError(getResources().getString(R.string.old_and_new_security_access_pin_cannot_be_same));
            newPinField.requestFocus();
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // The old PIN goes in through FormUtils under "old_pin", while the new PIN is trimmed
            // and encrypted here before being put under "new_pin".
            FormUtils.putEditTextValue(existingPinField, params, "old_pin");
            params.put("new_pin", AppUtils.encrypt(newPinField.getText().toString().trim()));

            new ApiRequest(ChangePIN.this, ChangePIN.this, ApiUrls.changePinUrl, params, ChangePIN.this, true).send();
        }
    }
}
