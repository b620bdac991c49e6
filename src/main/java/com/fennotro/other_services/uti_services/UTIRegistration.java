/*
 * Drives UTI registration from the user's KYC profile. onCreate hides the action areas and fetches
 * KYC details. onSaved copies the profile into the form when told to and then fetches the
 * registration status, and onStatusReceived picks what to show: the register button, an
 * update-profile prompt, a note or the issued PSA ID. Registering sends the request once
 * validateForm passes, and onResponse closes the screen on success. Updating the profile opens
 * ProfileNew and, on RESULT_OK, repeats the KYC fetch so the form and status are checked again.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.patil_recharge.R;
import com.fennotro.profile.ProfileNew;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.KycResponseHandler;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.SaveCallback;
import app.common.ViewUtils;

import app.uti.status.StatusResponseHandler;
import app.uti.status.StatusResultListener;

import app.ui.text.FormUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class UTIRegistration extends AppCompatActivity implements SaveCallback, StatusResultListener, ResponseListener {

    /**
     * Each TextInputLayout carries the validation message for its matching TextInputEditText.
     */
    public TextInputLayout nameLayout, businessNameLayout, mobileLayout, emailLayout, addressLayout, pincodeLayout, aadhaarLayout, panLayout, psaIdLayout;
    public TextInputEditText nameEdit, businessNameEdit, mobileEdit, emailEdit, addressEdit, pincodeEdit, aadhaarEdit, panEdit, psaIdEdit;
    public LinearLayout updateProfileLayout;
    public Button registerButton, updateProfileButton;
    public TextView noteText;

    /**
     * Called after the KYC fetch. When isKycNotUpdate is true the form is filled from
     * AppUtils.userSession; otherwise the fields keep their current text. The status fetch follows
     * in both cases.
     */
    @Override
    public void onSaved(Boolean isKycNotUpdate) {
        if (isKycNotUpdate) {
            nameEdit.setText(AppUtils.userSession.firstName + " " + AppUtils.userSession.lastName);
            businessNameEdit.setText(AppUtils.userSession.businessName);
            mobileEdit.setText(AppUtils.userSession.mobile);
            emailEdit.setText(AppUtils.userSession.email);

            // Address parts are joined with single spaces in the order address, village, taluka,
            // district, state.
            String address = AppUtils.userSession.address + " " + AppUtils.userSession.village + " " + AppUtils.userSession.taluka + " " +
                    AppUtils.userSession.district + " " + AppUtils.userSession.state;
            addressEdit.setText(address);
            pincodeEdit.setText(AppUtils.userSession.pincode);
            aadhaarEdit.setText(AppUtils.userSession.aadhaarNumber);
            panEdit.setText(AppUtils.userSession.panNumber);
        }
        // The status is judged on the filled form, so it is fetched once the KYC data is in.
        new StatusResponseHandler(this, this, new HashMap<>(), this, true).fetchStatus();
    }

    /**
     * Reads status and message from the reply. A status equal to responseCode27 shows the message
     * as a success and closes the screen; any other status shows it as an error and keeps the
     * form. Parse failures are only logged.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals(ResponseCode.responseCode27.toString())) {
                    AppUtils.showToast(this, MessageType.SUCCESS, message);
                    finish();
                } else {
                    AppUtils.showToast(this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens ProfileNew flagged with is_uti_view under request code 1234, so the profile data can
     * be completed.
     */
    public void onUpdateProfileClick(View view) {
        Intent intent = new Intent(this, ProfileNew.class);
        intent.putExtra("is_uti_view", true);
        startActivityForResult(intent, 1234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved profile triggers a fresh KYC fetch, which through onSaved refills the form and
        // fetches the status again.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            new KycResponseHandler(this, this, this, true).fetchKycDetails();
        }
    }

    /**
     * The request goes out only when validateForm passes; after a failed check, the helper texts
     * show what to correct.
     */
    public void onRegisterClick(View view) {
        if (validateForm()) {
            HashMap<String, String> hashMap = new HashMap<>();

            ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.UTI_REGISTRATION, hashMap, this, true);
            apiRequest.send();
        }
    }

    @Override
    public void onStatusReceived(String udStatus, String psaid, String remark, String requestAttempts) {
        // udStatus is matched as a string; any value other than "0" to "3" changes nothing and
        // leaves every action area hidden, as onCreate set them.
        switch (udStatus) {
            // validateForm also writes helper texts here, so an incomplete profile shows its field
            // errors as soon as the status arrives. A complete profile gets the register button,
            // and an incomplete one gets the update-profile prompt.
            case "0":
                // Application not Submitted
                if (validateForm()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    updateProfileLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "1":
                // In Process
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(R.string.uti_registration_request_is_already_submitted);
                break;
            case "2":
                // Complete
                psaIdLayout.setVisibility(View.VISIBLE);
                // The PSA ID from the status reply is shown in its own field.
                psaIdEdit.setText(psaid);
                break;
            case "3":
                // Rejected
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(R.string.uti_registration_request_rejected);

                // A rejected request can be sent again on the same terms as one never submitted.
                if (validateForm()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    updateProfileLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Runs every check without stopping at the first failure, so all helper texts are refreshed in
     * one pass, and a passing field has its helper cleared to an empty string. Returns true only
     * when every check passes.
     */
    public final Boolean validateForm() {
        Boolean isValid = true;

        if (FormUtils.editTextEquals(nameEdit, "")) {
            isValid = false;
            nameLayout.setHelperText(getResources().getString(R.string.please_enter_name));
        } else {
            nameLayout.setHelperText("");
        }

        if (FormUtils.editTextEquals(businessNameEdit, "")) {
            isValid = false;
            businessNameLayout.setHelperText(getResources().getString(R.string.please_enter_business_name));
        } else {
            businessNameLayout.setHelperText("");
        }

        // The length reported by FormUtils.getEditTextLength must be exactly 10; for example
        // "12345" gives 5 and sets the valid-mobile message.
        if (FormUtils.editTextEquals(mobileEdit, "")) {
            isValid = false;
            mobileLayout.setHelperText(getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormUtils.getEditTextLength(mobileEdit) != 10) {
            isValid = false;
            mobileLayout.setHelperText(getResources().getString(R.string.please_enter_valid_mobile_number));
        } else {
            mobileLayout.setHelperText("");
        }

        // A non-empty email must match Android's Patterns.EMAIL_ADDRESS on the trimmed text.
        if (FormUtils.editTextEquals(emailEdit, "")) {
            isValid = false;
            emailLayout.setHelperText(getResources().getString(R.string.please_enter_email_id));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString().trim()).matches()) {
            isValid = false;
            emailLayout.setHelperText(getResources().getString(R.string.please_enter_valid_email_id));
        } else {
            emailLayout.setHelperText("");
        }

        if (FormUtils.editTextEquals(addressEdit, "")) {
            isValid = false;
            addressLayout.setHelperText(getResources().getString(R.string.please_enter_address));
        } else {
            addressLayout.setHelperText("");
        }

        // The pincode must be 6 long, and the Aadhaar number 12 below, both counted the same way
        // as the mobile number.
        if (FormUtils.editTextEquals(pincodeEdit, "")) {
            isValid = false;
            pincodeLayout.setHelperText(getResources().getString(R.string.please_enter_pincode));
        } else if (FormUtils.getEditTextLength(pincodeEdit) != 6) {
            isValid = false;
            pincodeLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pincode));
        } else {
            pincodeLayout.setHelperText("");
        }

        if (FormUtils.editTextEquals(aadhaarEdit, "")) {
            isValid = false;
            aadhaarLayout.setHelperText(getResources().getString(R.string.please_enter_aadhar_number));
        } else if (FormUtils.getEditTextLength(aadhaarEdit) != 12) {
            isValid = false;
            aadhaarLayout.setHelperText(getResources().getString(R.string.please_enter_valid_aadhar_number));
        } else {
            aadhaarLayout.setHelperText("");
        }

        // A non-empty PAN is judged by AppUtils.isValidPan on the trimmed text.
        if (FormUtils.editTextEquals(panEdit, "")) {
            isValid = false;
            panLayout.setHelperText(getResources().getString(R.string.please_enter_pan_number));
        } else if (!AppUtils.isValidPan(panEdit.getText().toString().trim())) {
            isValid = false;
            panLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pan_number));
        } else {
            panLayout.setHelperText("");
        }

        return isValid;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiregistration);

        getSupportActionBar().setTitle(R.string.uti_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        nameLayout = findViewById(R.id.txtIpName);
        nameEdit = findViewById(R.id.txtName);
        businessNameLayout = findViewById(R.id.txtIpBusinessName);
        businessNameEdit = findViewById(R.id.txtBusinessName);
        mobileLayout = findViewById(R.id.txtIpMobileNumber);
        mobileEdit = findViewById(R.id.txtMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmailID);
        emailEdit = findViewById(R.id.txtEmailID);
        addressLayout = findViewById(R.id.txtIpAddress);
        addressEdit = findViewById(R.id.txtAddress);
        pincodeLayout = findViewById(R.id.txtIpPincode);
        pincodeEdit = findViewById(R.id.txtPinCode);
        aadhaarLayout = findViewById(R.id.txtIpAadhaarNumber);
        aadhaarEdit = findViewById(R.id.txtAadharNumber);
        panLayout = findViewById(R.id.txtIpPANNumber);
        panEdit = findViewById(R.id.txtPANNumber);
        updateProfileLayout = findViewById(R.id.update_profile_layout);
        registerButton = findViewById(R.id.btnRegister);
        updateProfileButton = findViewById(R.id.btnUpdateProfile);
        psaIdLayout = findViewById(R.id.txtIpPSAId);
        psaIdEdit = findViewById(R.id.txtPSAId);
        noteText = findViewById(R.id.tvNote);

        ViewUtils.applyClickEffect(registerButton, updateProfileButton);

        // All four action areas start hidden; only onStatusReceived makes one of them visible.
        updateProfileLayout.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        psaIdLayout.setVisibility(View.GONE);
        noteText.setVisibility(View.GONE);

        // The status fetch follows the KYC fetch (onSaved), so the status is validated on the
        // filled form.
        new KycResponseHandler(this, this, this, true).fetchKycDetails();
    }
}
