/*
 * Lets the user change the account password. onChangePasswordClick validates the three fields and
 * posts old_password and the trimmed, encrypted new_password to changePasswordUrl. onResponse
 * turns the reply code into a toast, and on success it closes the screen and logs the user out.
 */
package com.fennotro.profile;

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

public class ChangePassword extends AppCompatActivity implements ResponseListener {

    public Button changePasswordButton;
    public TextInputEditText existingPasswordField, newPasswordField, confirmPasswordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        existingPasswordField = findViewById(R.id.txtExistingPassword);
        newPasswordField = findViewById(R.id.txtNewPassword);
        confirmPasswordField = findViewById(R.id.txtConfirmPassword);
        changePasswordButton = findViewById(R.id.btnChangePassword);

        ViewUtils.applyClickEffect(changePasswordButton);
    }

    public void onChangePasswordClick(View v) {
        // The checks stop at the first failure, in this order: empty fields, new versus confirm,
        // new versus existing, then length. For example, a seven-character new password that also
        // differs from the confirmation reports the mismatch, not the length.
        Boolean isValid = true;

        if (FormUtils.inputEquals(existingPasswordField, "")) {
            isValid = false;
            existingPasswordField.setError(getResources().getString(R.string.please_enter_existing_password));
            existingPasswordField.requestFocus();
        }
        else if (FormUtils.inputEquals(newPasswordField, "")) {
            isValid = false;
            newPasswordField.setError(getResources().getString(R.string.please_enter_new_password));
            newPasswordField.requestFocus();
        }
        else if (FormUtils.inputEquals(confirmPasswordField, "")) {
            isValid = false;
            confirmPasswordField.setError(getResources().getString(R.string.please_enter_confirm_password));
            confirmPasswordField.requestFocus();
        } else if (!FormUtils.getInputText(newPasswordField).equals(confirmPasswordField.getText().toString().trim())) {
            isValid = false;
            AppUtils.showToast(ChangePassword.this, MessageType.ERROR, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
        }else if (FormUtils.getInputText(newPasswordField).equals(existingPasswordField.getText().toString().trim())) {
            isValid = false;
            AppUtils.showToast(ChangePassword.this, MessageType.ERROR, getResources().getString(R.string.same_password));
        }else if (FormUtils.getInputLength(newPasswordField) < 8) {
            isValid = false;
            newPasswordField.setError(getResources().getString(R.string.new_password_validation));
            newPasswordField.requestFocus();
        }



        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // The old password goes in through FormUtils under "old_password", while the new one
            // is trimmed and encrypted here.
            FormUtils.putInputValue(existingPasswordField, params, "old_password");
            params.put("new_password", AppUtils.encrypt(newPasswordField.getText().toString().trim()));

            new ApiRequest(ChangePassword.this, ChangePassword.this, ApiUrls.changePasswordUrl, params, ChangePassword.this, true).send();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Codes are compared as strings; any other reply, or an error reply, leaves the screen
            // as it is.
            if (response.equals(ResponseCode.responseCode29.toString())) {
                AppUtils.showToast(ChangePassword.this, MessageType.WARNING, getResources().getString(R.string.invalid_old_password));
            } else if (response.equals(ResponseCode.responseCode30.toString())) {
                AppUtils.showToast(ChangePassword.this, MessageType.SUCCESS, getResources().getString(R.string.password_changed_successfully));
                // finish only schedules the close, so the logout call after it still runs in this
                // same pass.
                ChangePassword.this.finish();

                AppUtils.logout(ChangePassword.this);
            } else if (response.equals(ResponseCode.responseCode28.toString())) {
                    AppUtils.showToast(ChangePassword.this, MessageType.WARNING, getResources().getString(R.string.customer_not_found));
            } else if (response.equals(ResponseCode.responseCode31.toString())) {
                AppUtils.showToast(ChangePassword.this, MessageType.ERROR, getResources().getString(R.string.unable_to_change_password));
            }
        }
    }
}
