/*
 * Collects a new AEPS beneficiary's name, bank, IFSC code and account number, validates them and
 * posts them to the add-beneficiary endpoint. On creation the activity asks BankListFetcher for
 * the bank list. onBanksLoaded stores that list in banks and feeds it to the bank name field's
 * suggestions, where picking an entry fills the bank id view and the IFSC field. onAddClick checks
 * those fields, so a bank can pass validation only after the list has arrived and an entry
 * matching a loaded id has been chosen. The server's reply comes back to onResponse, which on
 * status "1" returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.wallet.money_transfer.aeps.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.aeps.AEPSBeneficiaries;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.ui.text.FormUtils;
import app.moneytransfer.beneficiary.eko.bank.BankItem;
import app.moneytransfer.beneficiary.eko.bank.BankListCallback;
import app.moneytransfer.beneficiary.eko.bank.BankListFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EkoAEPSAddBeneficiary extends AppCompatActivity implements BankListCallback, ResponseListener {

    public TextInputEditText beneficiaryName, ifscCode, accountNumber;
    public AutoCompleteTextView bankName;
    public Button addButton;
    public TextView bankIdView;

    /**
     * Starts empty and is replaced whole by onBanksLoaded; while it is empty, every bank check in
     * onAddClick fails with the invalid-bank error.
     */
    public ArrayList<BankItem> banks = new ArrayList<>();


    /**
     * Checks the fields in a fixed order and stops at the first failure, setting that field's
     * error and focus. The order is name, a chosen bank, that bank's id being in banks, IFSC
     * present, IFSC length, then account number. The request is sent only when cancel stays false.
     */
    public void onAddClick(View view) {
        Boolean cancel = false;
        View focusView = null;

        if (FormUtils.editTextEquals(beneficiaryName, "")) {
            cancel = true;
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            focusView = beneficiaryName;
            focusView.requestFocus();
        } else if (FormUtils.textViewEquals(bankIdView, "0") || FormUtils.textViewEquals(bankName, "")) {
            cancel = true;
            bankName.setError(getResources().getString(R.string.please_enter_bank));
            bankName.requestFocus();
        } else {
            String bankId = FormUtils.getTextViewString(bankIdView);
            ArrayList<BankItem> banks = this.banks;
            Boolean found = false;

            // the selected bank id must belong to one of the loaded banks
            for (int i = 0; i < banks.size(); i++) {
                // The loop runs to the end without breaking, so a duplicate id just sets found
                // again; only the list side is trimmed before comparing.
                if (banks.get(i).bankId.trim().equals(bankId)) {
                    found = true;
                }
            }

            if (found) {
                if (FormUtils.editTextEquals(ifscCode, "")) {
                    cancel = true;
                    ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    focusView = ifscCode;
                    focusView.requestFocus();
                } else if (FormUtils.getEditTextLength(ifscCode) < 11) {
                    cancel = true;
                    ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                    focusView = ifscCode;
                    focusView.requestFocus();
                } else if (FormUtils.editTextEquals(accountNumber, "")) {
                    cancel = true;
                    accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                    focusView = accountNumber;
                    focusView.requestFocus();
                }
            } else {
                cancel = true;
                bankName.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankName.requestFocus();
            }
        }

        if (!cancel) {
            HashMap<String, String> data = new HashMap<>();
            // Every value is encrypted: the mobile and account numbers here, the beneficiary name,
            // bank id and IFSC by FormUtils as they are read from their fields.
            data.put("mobile_number", AppUtils.encrypt(AppUtils.userSession.mobile));
            FormUtils.putEditTextValue(beneficiaryName, data, "beneficiary_name");
            FormUtils.putTextViewValue(bankIdView, data, "bank_id");
            FormUtils.putEditTextValue(ifscCode, data, "ifsc");
            data.put("account", AppUtils.encrypt(accountNumber.getText().toString().trim()));

            // The activity is passed as the response listener, so the server's reply arrives in
            // onResponse.
            ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.ADD_AEPS_BENEFICIARY, data, this, true);
            apiRequest.send();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On a transport error nothing happens here. A reply missing status or message throws a
        // JSONException, which is only printed, so the screen stays open.
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");
                String message = json.getString("message");

                if (status.equals("1")) {
                    AppUtils.showToast(this, UiStyles.SUCCESS, message);
                    // RESULT_OK tells the launching screen that a beneficiary was added; the
                    // intent carries no extras.
                    setResult(RESULT_OK, new Intent(this, AEPSBeneficiaries.class));
                    finish();
                } else
                    AppUtils.showToast(this, UiStyles.ERROR, message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_aepsadd_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        bankName = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.txtBankID);

        // AllCaps upper-cases letters and LengthFilter cuts input at 11 characters, including IFSC
        // text set from a picked bank.
        ifscCode.setFilters(
                new InputFilter[] {
                        new InputFilter.AllCaps(),
                        new InputFilter.LengthFilter(11),
                }
        );

        // The fetch starts once per creation, and its result comes back through onBanksLoaded.
        BankListFetcher fetcher = new BankListFetcher(this, this, ApiEndpoints.AEPS_BANK_LIST, new HashMap<>(), this, true);
        fetcher.execute();

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going up behaves like the back button, so the activity closes without setting RESULT_OK.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBanksLoaded(ArrayList<BankItem> items) {
        banks = items;

        ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, items);
        bankName.setAdapter(adapter);
        // Suggestions appear only after three characters are typed.
        bankName.setThreshold(3);

        // picking a bank fills in its id and default IFSC code
        bankName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter rather than items because position indexes the filtered
                // suggestion list, which differs from the full list once the user has typed.
                BankItem item = (BankItem) bankName.getAdapter().getItem(position);
                bankIdView.setText(item.bankId);
                ifscCode.setText(item.ifsc);
            }
        });
    }

}
