/*
 * Sets a new password for the mobile number passed in the "MobileNumber" extra. onSetPasswordClick
 * checks the two fields and then posts the number and new password, each passed through
 * AppUtils.encrypt, to forgotPassword. onResponse closes the screen on "1" and shows an error on
 * "2".
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.util.HashMap;

public class ForgotPassword extends AppCompatActivity implements ResponseListener {

    public EditText newPasswordField, confirmPasswordField;
    public Button setPasswordButton;
    /**
     * Stays empty when the extra is missing, and is still sent in that case.
     */
    public String mobileNumber = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        newPasswordField = findViewById(R.id.txtNewPassword);
        confirmPasswordField = findViewById(R.id.txtConfirmPassword);

        setPasswordButton = findViewById(R.id.btnSetPassword);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.applyClickEffect(setPasswordButton);
    }

    /**
     * Only "1" and "2" are handled. Error replies and any other value leave the screen open
     * without feedback.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        if(!isError){
            if(result.equals("1")){
                AppUtils.showToast(ForgotPassword.this, UiStyles.SUCCESS, getResources().getString(R.string.password_set_successfully));
                finish();
            }else if(result.equals("2")){
                AppUtils.showToast(ForgotPassword.this, UiStyles.ERROR, getResources().getString(R.string.unable_to_set_password));
            }
        }
    }

    /**
     * The checks run in order: new password empty, confirm empty, mismatch, then length under 8.
     * Only the first failure is reported. All comparisons use trimmed text, so "abc12345 " matches
     * "abc12345". For example, "pass123" in both fields passes the match check but fails on
     * length, 7 < 8.
     */
    public void onSetPasswordClick(View v){
        Boolean isValidData = false;

        if(newPasswordField.getText().toString().trim().equals("")){
            newPasswordField.setError(getResources().getString(R.string.please_enter_new_password));
            newPasswordField.requestFocus();
        }else{
            if(confirmPasswordField.getText().toString().trim().equals("")) {
                confirmPasswordField.setError(getResources().getString(R.string.please_enter_confirm_password));
                confirmPasswordField.requestFocus();
            }else{
                if(!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())){
                    AppUtils.showToast(ForgotPassword.this, UiStyles.ERROR, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
                }else{
                    if(newPasswordField.getText().toString().trim().length() < 8){
                        newPasswordField.setError(getResources().getString(R.string.new_password_validation));
                        newPasswordField.requestFocus();
                    }else{
                        isValidData = true;
                    }
                }
            }
        }

        if(isValidData){
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encrypt(mobileNumber));
            // The trimmed value is sent, so leading and trailing spaces never become part of the
            // password.
            params.put("new_password", AppUtils.encrypt(newPasswordField.getText().toString().trim()));
            new ApiRequest(ForgotPassword.this, ForgotPassword.this, ApiEndpoints.forgotPassword, params, ForgotPassword.this, Boolean.TRUE).send();
        }
    }
}
