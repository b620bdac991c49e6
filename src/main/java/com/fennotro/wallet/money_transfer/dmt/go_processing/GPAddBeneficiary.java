/*
 * Collects a new beneficiary's bank, name, account number and IFSC for the sender's mobile number
 * and submits them. onCreate requests the bank list with a separate parser as its response
 * handler, so onResponse here only receives replies to the add request. onAddClick checks the
 * fields in order and sends the encrypted form with type "add". A success either closes the screen
 * with RESULT_OK or opens the code screen, whose RESULT_OK is passed on through onActivityResult.
 * The hidden bank id and code views hold the chosen bank between the dropdown and the request.
 */
package com.fennotro.wallet.money_transfer.dmt.go_processing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.moneytransfer.beneficiary.goprocessing.bank.GoBankItem;
import app.moneytransfer.beneficiary.goprocessing.bank.GoBankListListener;
import app.moneytransfer.beneficiary.goprocessing.bank.GoBankListParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds a beneficiary to a Go Processing sender. The bank is picked from the provider's bank list
 * (GoBankListParser fills the dropdown and GoBeneficiaryItemClickListener the bank id and code).
 * When the provider asks for a code, GPAddBeneficiaryVerificationCode confirms it; RESULT_OK tells
 * GPBeneficiaries to reload.
 */
public class GPAddBeneficiary extends AppCompatActivity implements GoBankListListener, ResponseListener {

    public TextView mobileNumberView, bankIdView, bankCodeView;
    public AutoCompleteTextView beneficiaryBank;
    public EditText beneficiaryNameInput, accountNumberInput, ifscCodeInput;
    public Button addButton;
    public ArrayList<GoBankItem> beneficiaries = new ArrayList<>();

    /**
     * Request code that identifies the code screen's result in onActivityResult.
     */
    private static final int VERIFY = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNumberView = findViewById(R.id.tvMobileNumber);
        beneficiaryBank = findViewById(R.id.txtBank);
        bankIdView = findViewById(R.id.tvBankID);
        bankCodeView = findViewById(R.id.tvBankCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscCodeInput = findViewById(R.id.txtIFSCCode);
        addButton = findViewById(R.id.btnAdd);

        // The sender's number comes from the caller and is sent with both requests.
        mobileNumberView.setText(getIntent().getStringExtra("MobileNumber"));

        // Typing in the bank field clears the chosen bank until a list entry is picked again; the
        // dropdown sets the text first and then the chosen id and code.
        beneficiaryBank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing both views makes onAddClick reject a typed bank name that was never
                // picked from the list.
                bankIdView.setText("");
                bankCodeView.setText("");
            }
        });
        beneficiaryBank.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Showing the list on focus lets the user choose a bank without typing first.
                if (hasFocus) {
                    beneficiaryBank.showDropDown();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClick();
            }
        });
        ViewUtils.applyClickEffect(addButton);

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
        // The parser, not this activity, receives this response and fills the dropdown.
        new ApiRequest(this, this, ApiUrls.BANK_LIST, params, new GoBankListParser(this, this, this), true).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void onAddClick() {
        // The first failing check marks its field and takes focus, and the fields after it are not
        // checked until it passes.
        if (bankIdView.getText().toString().equals("")) {
            beneficiaryBank.setError(getResources().getString(R.string.please_select_bank));
            beneficiaryBank.requestFocus();
        } else if (beneficiaryNameInput.getText().toString().trim().equals("")) {
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryNameInput.requestFocus();
        } else if (accountNumberInput.getText().toString().trim().length() < 6) {
            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumberInput.requestFocus();
        } else if (!ifscCodeInput.getText().toString().trim().matches("^[A-Za-z]{4}0[A-Za-z0-9]{6}$")) {
            ifscCodeInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            ifscCodeInput.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
            params.put("type", AppUtils.encrypt("add"));
            params.put("beneficiary_name", AppUtils.encrypt(beneficiaryNameInput.getText().toString().trim()));
            params.put("beneficiary_account_no", AppUtils.encrypt(accountNumberInput.getText().toString().trim()));
            params.put("beneficiary_ifsc_code", AppUtils.encrypt(ifscCodeInput.getText().toString().trim().toUpperCase()));
            // The id and code are sent exactly as the dropdown selection stored them, without
            // trimming.
            params.put("bank_id", AppUtils.encrypt(bankIdView.getText().toString()));
            params.put("bank_code", AppUtils.encrypt(bankCodeView.getText().toString()));
            new ApiRequest(this, this, ApiUrls.GP_UPDATE_BENEFICIARY, params, this, true).send();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            // On error the form stays as it was, so the user can try again.
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when status or message is absent; the catch then only logs it and
            // the screen stays open.
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            if (status.equals(ResponseCode.SUCCESS.toString())) {
                // otp_status "1" means the provider sent the sender a code to confirm the new
                // beneficiary; otherwise it is added already.
                if (jsonObject.optString("otp_status").equals("1")) {
                    Intent intent = new Intent(this, GPAddBeneficiaryVerificationCode.class);
                    intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                    // trans_id is required on this path; if it is missing, getString throws and
                    // the code screen is not opened.
                    intent.putExtra("TransactionID", jsonObject.getString("trans_id"));
                    intent.putExtra("isDeleteView", false);
                    startActivityForResult(intent, VERIFY);
                } else {
                    // remarks is shown when present, and the message otherwise.
                    AppUtils.showToast(this, MessageType.SUCCESS, jsonObject.optString("remarks", message));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                AppUtils.showToast(this, MessageType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the code screen, leaves this form open with its
        // entries.
        if (requestCode == VERIFY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
