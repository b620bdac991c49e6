/*
 * Collects a beneficiary's name, bank, IFSC code and account number, checks them, and sends an add
 * or update request to the server. The bank list is fetched at startup and arrives in
 * onItemsLoaded, which feeds the autocomplete; picking a suggestion writes that bank's id into
 * bankId. When started with both a Beneficiary and an isUpdate extra, the form is prefilled from
 * that item, and a true isUpdate switches the request to the update endpoint with the item's title
 * as id. onAddClick validates and sends, and onResponse acts only once a request has been sent. On
 * success it toasts, returns RESULT_OK to the caller and closes.
 */
package com.fennotro.wallet.money_transfer.aeps;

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

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.IdNamePair;
import app.common.ItemListFetcher;
import app.common.ItemListListener;
import app.common.MessageType;
import app.common.NotificationItem;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.ui.text.FormUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AEPSAddBeneficiary extends AppCompatActivity implements ResponseListener, ItemListListener {

    public TextInputEditText beneficiaryName, ifscCode, accountNumber;
    public AutoCompleteTextView bankInput;
    public Button addButton;
    /**
     * Item passed in for editing, with its fields reused as the prefill shows: body holds the
     * name, date the IFSC, amount the account number, transactionRef the bank name, remark the
     * bank id, and title the record id sent on update.
     */
    public NotificationItem beneficiary;
    /**
     * Text view holding the chosen bank's id; the value "0" is treated as no bank chosen, and a
     * suggestion click or the prefill overwrites it.
     */
    public TextView bankId;

    // Only responses that arrive after the add/update request was sent are handled
    public Integer requestState = 0;
    /**
     * onResponse compares this with compareTo, so the boxed Integers are compared by value and not
     * by reference.
     */
    public final Integer submittedState = 2;

    /**
     * Empty until onItemsLoaded runs, and the bank check in onAddClick tests against whatever this
     * holds at click time.
     */
    public ArrayList<IdNamePair> banks = new ArrayList<>();
    public Boolean isUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_add_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankId = findViewById(R.id.txtBankID);

        // Input is forced to upper case and capped at 11 characters; together with the length
        // check in onAddClick, an IFSC must be exactly 11 characters.
        ifscCode.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Started before the prefill, so the form is usable while the bank list loads; results
        // come back through onItemsLoaded because this activity is passed as the listener.
        new ItemListFetcher(this, this, ApiEndpoints.bankList, new HashMap<>(), this, true).fetch();

        ViewUtils.applyClickEffect(addButton);

        Intent intent = getIntent();
        // Both extras are needed; the add button in AEPSBeneficiaries sends neither, so it opens a
        // blank form in add mode.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("isUpdate")) {
            beneficiary = (NotificationItem) intent.getSerializableExtra("Beneficiary");
            isUpdate = intent.getBooleanExtra("isUpdate", false);

            beneficiaryName.setText(beneficiary.body);
            ifscCode.setText(beneficiary.date);
            accountNumber.setText(beneficiary.amount);
            bankInput.setText(beneficiary.transactionRef);
            // Prefilling the bank id lets an edited beneficiary pass the bank checks without
            // choosing the bank again.
            bankId.setText(beneficiary.remark);

            if (isUpdate) {
                getSupportActionBar().setTitle(R.string.edit_beneficiary);
                addButton.setText(R.string.update);
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, setting an error and
     * focus on that field only; a request is sent only when every check passes.
     */
    public void onAddClick(View v) {
        Boolean isValidate = false;

        if (FormUtils.textViewEquals(beneficiaryName, "")) {
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryName.requestFocus();
        } else if (FormUtils.textViewEquals(bankId,"0") || FormUtils.textViewEquals(bankInput, "")) {
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            bankInput.requestFocus();
        } else if(!IdNamePair.containsPair(FormUtils.getTextViewString(bankId), FormUtils.getAutoCompleteText(bankInput), banks)) {
            bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
            bankInput.requestFocus();
        } else if (FormUtils.textViewEquals(ifscCode,"")) {
            ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            ifscCode.requestFocus();
        } else if (FormUtils.getEditTextLength(ifscCode) < 11) {
            ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            ifscCode.requestFocus();
        } else if (FormUtils.textViewEquals(accountNumber, "")) {
            accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumber.requestFocus();
        } else {
            isValidate = true;
        }

        if (isValidate) {
            // Set before the request goes out, so onResponse will act on its reply.
            requestState = submittedState;
            String url;

            HashMap<String, String> jsonParams = new HashMap<>();
            // Mobile number and bank name are passed through AppUtils.encrypt here, while the
            // other three fields go through FormUtils.putTextViewValue under their own keys.
            jsonParams.put("mobile_number", AppUtils.encrypt(AppUtils.userSession.mobile));
            jsonParams.put("bank_name", AppUtils.encrypt(bankInput.getText().toString().trim()));
            FormUtils.putTextViewValue(accountNumber, jsonParams, "account_number");
            FormUtils.putTextViewValue(ifscCode, jsonParams, "ifsc");
            FormUtils.putTextViewValue(beneficiaryName, jsonParams, "bene_name");

            if (isUpdate) {
                url = ApiEndpoints.updateAepsBeneficiary;
                // Only updates carry an id, taken from the title of the item passed in.
                jsonParams.put("id", AppUtils.encrypt(beneficiary.title));
            } else {
                url = ApiEndpoints.addAepsBeneficiary;
            }

            new ApiRequest(this, this, url, jsonParams, this, true).send();
        }
    }


    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError && requestState.compareTo(submittedState) == 0) {
            // The plain reply "1" means success and "2" means failure; any other reply is parsed
            // as JSON below.
            if (response.equals("1")) {
                if (isUpdate)
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.beneficiary_updated_successfully));
                else
                    AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.beneficiary_added_successfully));
                // RESULT_OK makes AEPSBeneficiaries reload its list, since it started this screen
                // with request code 1111.
                setResult(RESULT_OK, new Intent(this, AEPSBeneficiaries.class));
                finish();
            } else if (response.equals("2")) {
                if (isUpdate)
                    AppUtils.showToast(this,MessageType.ERROR, getResources().getString(R.string.failed_to_update_beneficiary));
                else
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.failed_to_add_beneficiary));
            } else {
                // The JSON reply always shows its message; only status "1" closes the screen. A
                // reply that is not valid JSON, or lacks either key, is printed and leaves the
                // form open for another try.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("message");
                    AppUtils.showToast(this, MessageType.INFO, msg);
                    if (status.equals("1")) {
                        setResult(RESULT_OK, new Intent(this, AEPSBeneficiaries.class));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onItemsLoaded(ArrayList<IdNamePair> itemList) {
        // Replaces the list that the bank check in onAddClick validates against.
        banks = itemList;
        ArrayAdapter adapter = new ArrayAdapter<IdNamePair>(this, R.layout.list_item, R.id.txt, banks);
        bankInput.setAdapter(adapter);
        // Suggestions appear only after 3 characters are typed.
        bankInput.setThreshold(3);
        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the item from the adapter, not from banks, because position refers to the
                // filtered suggestion list; e.g. position 0 is the first match shown, not the
                // first bank.
                IdNamePair selectedItem = (IdNamePair)bankInput.getAdapter().getItem(position);
                bankId.setText(selectedItem.id);
            }
        });
    }
}
