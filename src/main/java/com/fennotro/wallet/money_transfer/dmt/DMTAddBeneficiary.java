/*
 * Collects a new beneficiary's bank details for a sender, checks them in a fixed order, and posts
 * them to the add-beneficiary endpoint. A separate verify action posts a smaller set of fields to
 * the verify endpoint. onCreate binds the views, limits the IFSC field, requests the bank list and
 * reads the sender's mobile number from the launching Intent. Both click handlers stop at the
 * first field that fails, set its error and focus it, and send nothing unless every check passes.
 * Replies to the add request arrive in onResponse, which closes the screen with RESULT_OK on
 * status 65 so the caller can reload its list.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.BankListResponseHandler;
import app.common.BeneficiaryAddRequest;
import app.common.BeneficiaryView;
import app.common.MessageType;
import app.common.Recipient;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DMTAddBeneficiary extends AppCompatActivity implements ResponseListener, BeneficiaryView {

    public TextView tvIFSCRequired, tvBankID;
    public TextInputEditText txtBeneficiaryName, txtIFSCCode, txtAccountNumber, txtBeneficiaryMobileNumber;
    public AutoCompleteTextView txtBank;
    public Button btnAdd, btnVerify;
    /**
     * Holds the sender's number, set only when the launching Intent carries a "MobileNumber"
     * extra. Both requests encrypt it into mobile_number.
     */
    public String senderMobileNumber;
    /**
     * Both click handlers read this list to check that the chosen bank id and bank text match a
     * known entry.
     */
    public ArrayList<Recipient> banks = new ArrayList<>();
    public LinearLayout verification_layout;
    public TextInputLayout txtIpBeneficiaryName;


    /**
     * Uses an else-if chain, so only the first failing check sets an error and takes focus, even
     * when several fields are wrong. The order is name, bank, bank match, IFSC present, IFSC
     * length, account, mobile present, then mobile format.
     */
    public void onAddClick(View view){
        Boolean flag = true;

        if(FormUtils.textViewEquals(txtBeneficiaryName, "")){
            flag = false;
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            txtBeneficiaryName.requestFocus();
        } else
        if(FormUtils.textViewEquals(tvBankID, "0") || FormUtils.textViewEquals(txtBank, "")){
            flag = false;
            txtBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            txtBank.requestFocus();
        } else
        if(!Recipient.containsRecipient(FormUtils.getTextViewString(tvBankID), FormUtils.getTextViewString(txtBank), banks)){
            flag = false;
            txtBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            txtBank.requestFocus();
        } else
        if(FormUtils.textViewEquals(txtIFSCCode, "")){
            flag = false;
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
        } else
        if(tvIFSCRequired.getVisibility() == View.VISIBLE && FormUtils.getEditTextLength(txtIFSCCode) < 11){
            flag = false;
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
        } else
        if(FormUtils.textViewEquals(txtAccountNumber, "")){
            flag = false;
            txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            txtAccountNumber.requestFocus();
        } else
        if(FormUtils.textViewEquals(txtBeneficiaryMobileNumber, "")){
            flag = false;
            txtBeneficiaryMobileNumber.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
            txtBeneficiaryMobileNumber.requestFocus();
        } else
        if(FormUtils.getEditTextLength(txtBeneficiaryMobileNumber) != 10 || !FormUtils.isValidEditText(txtBeneficiaryMobileNumber)){
            flag = false;
            txtBeneficiaryMobileNumber.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
            txtBeneficiaryMobileNumber.requestFocus();
        }

        if(flag){
            HashMap<String, String> params = new HashMap<>();
            // The FormUtils helpers write the field values under the server's keys. Only the
            // sender's number is encrypted explicitly here.
            FormUtils.putTextViewValue(tvBankID, params, "bank_id");
            FormUtils.putEditTextValue(txtBeneficiaryName, params, "bene_name");
            FormUtils.putEditTextValue(txtAccountNumber, params, "account_number");
            FormUtils.putEditTextValue(txtIFSCCode, params, "ifsc");
            FormUtils.putEditTextValue(txtBeneficiaryMobileNumber, params, "bene_mobile");
            params.put("mobile_number", AppUtils.encrypt(senderMobileNumber));

            // Passing this activity as the listener routes the add reply to onResponse below.
            ApiRequest apiRequest = new ApiRequest(DMTAddBeneficiary.this, DMTAddBeneficiary.this, ApiEndpoints.ADD_BENEFICIARY, params, this, true);
            apiRequest.send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtBeneficiaryMobileNumber = findViewById(R.id.txtBeneficiaryMobile);
        txtBank = findViewById(R.id.txtBeneficiaryBank);
        btnAdd = findViewById(R.id.btnAdd);
        btnVerify = findViewById(R.id.btnVerify);
        tvBankID = findViewById(R.id.tvBankID);
        verification_layout = findViewById(R.id.verification_layout);
        tvIFSCRequired = findViewById(R.id.tvIFSCRequired);
        txtIpBeneficiaryName = findViewById(R.id.txtIpBeneficiaryName);

        // Rechecks the mobile field after every edit, showing the error and refocusing the field
        // whenever FormUtils.isValidEditText fails.
        txtBeneficiaryMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!FormUtils.isValidEditText(txtBeneficiaryMobileNumber)){
                    txtBeneficiaryMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    txtBeneficiaryMobileNumber.requestFocus();
                }
            }
        });

        // AllCaps uppercases typed letters, and LengthFilter(11) stops input beyond 11 characters.
        // The 11-character checks in both click handlers rely on this.
        txtIFSCCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // The bank-list reply goes to BankListResponseHandler, not to onResponse, so add replies
        // and bank-list replies are handled apart. The handler is given this activity both as
        // context and as the BeneficiaryView.
        BankListResponseHandler handler = new BankListResponseHandler(this, DMTAddBeneficiary.this, DMTAddBeneficiary.this);
        ApiRequest apiRequest = new ApiRequest(this, DMTAddBeneficiary.this, ApiEndpoints.BANK_LIST, new HashMap<>(), handler, true);
        apiRequest.send();

        Intent intent = getIntent();
        // Without this extra, senderMobileNumber stays null when the click handlers encrypt it.
        if (intent.hasExtra("MobileNumber")) {
            senderMobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.applyClickEffect(btnAdd, btnVerify);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes through the back action so the up arrow behaves like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks only the bank, IFSC and account fields, in the same order and with the same rules as
     * onAddClick. The name and mobile fields are not needed to verify.
     */
    public void onVerifyClick(View view){
        Boolean flag = true;

        if(FormUtils.textViewEquals(tvBankID, "0") || FormUtils.textViewEquals(txtBank, "")){
            flag = false;
            txtBank.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            txtBank.requestFocus();
        } else
        if(!Recipient.containsRecipient(FormUtils.getTextViewString(tvBankID), FormUtils.getTextViewString(txtBank), banks)){
            flag = false;
            txtBank.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            txtBank.requestFocus();
        } else
        if(FormUtils.textViewEquals(txtIFSCCode, "")){
            flag = false;
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
        } else
        if(tvIFSCRequired.getVisibility() == View.VISIBLE && FormUtils.getEditTextLength(txtIFSCCode) < 11){
            flag = false;
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
        } else
        if(FormUtils.textViewEquals(txtAccountNumber, "")){
            flag = false;
            txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            txtAccountNumber.requestFocus();
        }

        if (flag){
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encrypt(senderMobileNumber));
            FormUtils.putEditTextValue(txtAccountNumber, params, "account_number");
            // The IFSC text is trimmed and sent encrypted under bank_code, while the account
            // number goes through the FormUtils helper.
            params.put("bank_code", AppUtils.encrypt(txtIFSCCode.getText().toString().trim()));

            // The verify reply goes to BeneficiaryAddRequest, which also receives the same params.
            // It does not reach this activity's onResponse.
            BeneficiaryAddRequest handler = new BeneficiaryAddRequest(this, DMTAddBeneficiary.this, DMTAddBeneficiary.this, params);
            ApiRequest apiRequest = new ApiRequest(DMTAddBeneficiary.this, DMTAddBeneficiary.this, ApiEndpoints.VERIFY_BENEFICIARY, params, handler, true);
            apiRequest.send();
        }
    }

    @Override
    public void onResponse(String msg, boolean isError) {
        // A reply is parsed only when isError is false. Status 65 closes the screen with RESULT_OK,
        // and status 66 only shows the message.
        if(!isError){
            try {
                JSONObject jObj = new JSONObject(msg);

                String status = jObj.getString("status");
                String message = jObj.getString("message");

                // The server message is shown for any reply that parses, before the status is
                // checked.
                AppUtils.showToast(this, MessageType.INFO, message);

                if(status.equals(ResponseCode.responseCode65.toString())) {
                    // DMTBeneficiaries started this screen with request code 1111 and reloads its
                    // list when it sees RESULT_OK.
                    setResult(RESULT_OK, new Intent(DMTAddBeneficiary.this, DMTBeneficiaries.class));
                    finish();
                } else
                if(status.equals(ResponseCode.responseCode66.toString())) { }
            } catch (Exception e) {
                // Malformed JSON or a missing status or message key lands here. The screen stays
                // open and no toast is shown.
                e.printStackTrace();
            }
        }
    }
}
