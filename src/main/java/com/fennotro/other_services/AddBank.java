/*
 * Form screen that creates or edits a bank account record on the server. onCreate wires the fields
 * and, when launched in edit mode, fills them from the serialized account in the intent. It then
 * starts an asynchronous fetch of the bank list. onItemsLoaded turns that list into name
 * suggestions, and picking one writes its id into the hidden bankIdView. onAddClick validates the
 * form, builds the request map and sends the save request. onResponse reacts only after that send:
 * it toasts the outcome and, on success, returns RESULT_OK and closes.
 */
package com.fennotro.other_services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.FundRequest;

import app.ui.text.FormUtils;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BankAccount;
import app.common.ChoiceConstants;
import app.common.IdNamePair;
import app.common.ItemListFetcher;
import app.common.ItemListListener;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddBank extends AppCompatActivity implements ResponseListener, ItemListListener {

    public TextView bankIdView;
    public AutoCompleteTextView bankNameView, accountTypeView;
    public TextInputEditText accountHolderView, accountNumberView, ifscCodeView, branchView, mobileNumberView;
    public Button addButton;

    /**
     * isFundRequest and isEdit are set only from intent extras in onCreate, and the fund-request
     * extra takes precedence over edit mode.
     */
    public Boolean isEdit = false, isFundRequest = false;
    /**
     * Server id of the record being edited, sent as "id"; this is distinct from the bank's own id
     * in bankIdView.
     */
    public String bankId = "";

    /**
     * Starts at 0 and becomes expectedState only once a save is sent, so onResponse ignores
     * anything that arrives before then.
     */
    public Integer requestState = 0;
    public final Integer expectedState = 2;

    /**
     * Empty until onItemsLoaded runs, so the bank check in onAddClick runs against no suggestions
     * if the list has not loaded yet.
     */
    public ArrayList<IdNamePair> bankSuggestions = new ArrayList<>();

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error is shown per
     * tap and the request is sent only when every check passes.
     */
    public void onAddClick(View v) {
        Boolean cancel = false;

        // A hidden id of "0" is treated as no bank picked from the suggestions.
        if (FormUtils.textViewEquals(bankIdView, "0")) {
            cancel = true;
            bankNameView.setError(getResources().getString(R.string.please_enter_bank));
            bankNameView.requestFocus();
        } else {
            // Picking a suggestion sets only the hidden id, and the name stays editable
            // afterwards, so this ties the id and the visible name together against the loaded
            // list.
            if (!IdNamePair.containsPair(FormUtils.getTextViewString(bankIdView), FormUtils.getTextViewString(bankNameView), bankSuggestions)) {
                cancel = true;
                bankNameView.setError(getResources().getString(R.string.please_enter_valid_bank));
                bankNameView.requestFocus();
            } else {
                if (FormUtils.textViewEquals(accountHolderView, "")) {
                    cancel = true;
                    accountHolderView.setError(getResources().getString(R.string.please_enter_account_holder_name));
                    accountHolderView.requestFocus();
                } else if (FormUtils.textViewEquals(accountNumberView, "")) {
                    cancel = true;
                    accountNumberView.setError(getResources().getString(R.string.please_enter_account_number));
                    accountNumberView.requestFocus();
                } else if (FormUtils.textViewEquals(accountTypeView, "")) {
                    cancel = true;
                    AppUtils.showToast(AddBank.this, MessageType.error, getResources().getString(R.string.please_select_account_type));
                } else if (FormUtils.textViewEquals(ifscCodeView, "")) {
                    cancel = true;
                    ifscCodeView.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    ifscCodeView.requestFocus();
                } else if (FormUtils.getEditTextLength(ifscCodeView) != 11) {
                    cancel = true;
                    ifscCodeView.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                    ifscCodeView.requestFocus();
                } else if (FormUtils.textViewEquals(branchView, "")) {
                    cancel = true;
                    branchView.setError(getResources().getString(R.string.please_enter_branch));
                    branchView.requestFocus();
                } else if (FormUtils.textViewEquals(mobileNumberView, "")) {
                    cancel = true;
                    mobileNumberView.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
                    mobileNumberView.requestFocus();
                } else if (FormUtils.getEditTextLength(mobileNumberView) != 10 || !FormUtils.isValidEditText(mobileNumberView)) {
                    cancel = true;
                    mobileNumberView.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
                    mobileNumberView.requestFocus();
                }
            }
        }

        if (!cancel) {
            HashMap<String, String> data = new HashMap<>();
            FormUtils.putTextViewValue(bankIdView, data, "bank_id");
            FormUtils.putTextViewValue(accountHolderView, data, "ac_holder_name");
            FormUtils.putTextViewValue(accountNumberView, data, "account_number");

            // The visible label maps back to its stored code: the saving label gives choice1 and
            // the current label gives choice2. Text matching neither label leaves "0". This is the
            // reverse of the mapping applied in onCreate.
            String accType = "0";
            if (FormUtils.getTextViewString(accountTypeView).equals(getResources().getString(R.string.saving))) {
                accType = ChoiceConstants.choice1.toString();
            } else if(FormUtils.getTextViewString(accountTypeView).equals(getResources().getString(R.string.current))) {
                accType = ChoiceConstants.choice2.toString();
            }
            data.put("ac_type", AppUtils.encrypt(accType));
            FormUtils.putTextViewValue(ifscCodeView, data, "ifsc");
            FormUtils.putTextViewValue(branchView, data, "branch");
            FormUtils.putTextViewValue(mobileNumberView, data, "mobile_number");

            // Only edit mode adds the record's own id to the request.
            if (isEdit) {
                data.put("id", AppUtils.encrypt(bankId));
            }

            // This is set before the request is sent, so onResponse can tell the save reply apart
            // from any other response.
            requestState = expectedState;
            new ApiRequest(this, this, ApiUrls.saveBankUrl, data, this, true).send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);

        getSupportActionBar().setTitle(R.string.add_bank);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankIdView = findViewById(R.id.txtBankID);
        bankNameView = findViewById(R.id.txtBank);
        accountHolderView = findViewById(R.id.txtAccountHolderName);
        accountNumberView = findViewById(R.id.txtAccountNumber);
        ifscCodeView = findViewById(R.id.txtIFSCCode);
        branchView = findViewById(R.id.txtBranch);
        mobileNumberView = findViewById(R.id.txtMobileNumber);
        addButton = findViewById(R.id.btnAdd);

        accountTypeView = findViewById(R.id.txtAccountType);
        accountTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTypeView.showDropDown();
            }
        });

        // AllCaps uppercases the code as it is typed, and LengthFilter stops input at 11
        // characters.
        ifscCodeView.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        ArrayList<String> accountTypeList = new ArrayList<String>();
        accountTypeList.add(getResources().getString(R.string.saving));
        accountTypeList.add(getResources().getString(R.string.current));
        // The filter never produces results and publishes nothing, so the two choices are never
        // narrowed by the field's text. For example, in edit mode the text "Saving" would
        // otherwise filter out the current option, but here both still appear in the dropdown.
        ArrayAdapter<String> accountTypeAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, accountTypeList) {
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    public FilterResults performFiltering(CharSequence constraint) {
                        return null;
                    }

                    @Override
                    public void publishResults(CharSequence constraint, FilterResults results) {

                    }
                };
            }
        };
        accountTypeView.setAdapter(accountTypeAdapter);

        // The watcher runs after every change, including the setText call that fills the field in
        // edit mode, and it sets an error and pulls focus whenever the text is invalid.
        mobileNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!FormUtils.isValidEditText(mobileNumberView)) {
                    mobileNumberView.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberView.requestFocus();
                }
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("isFundRequest")) {
            isFundRequest = intent.getBooleanExtra("isFundRequest", false);
        } else if(intent.hasExtra("isEdit") && intent.hasExtra("Bank")) {
            isEdit = intent.getBooleanExtra("isEdit", false);

            BankAccount bankAccount = (BankAccount) intent.getSerializableExtra("Bank");

            bankId = bankAccount.id;
            bankIdView.setText(bankAccount.bankId);
            bankNameView.setText(bankAccount.bankName);
            accountHolderView.setText(bankAccount.accountHolderName);
            accountNumberView.setText(bankAccount.accountNumber);
            ifscCodeView.setText(bankAccount.ifscCode);
            branchView.setText(bankAccount.branch);
            mobileNumberView.setText(bankAccount.mobileNumber);

            // The stored code is turned back into its label. A code matching neither choice leaves
            // the field empty, so validation will ask for an account type.
            if (bankAccount.accountType.equals(ChoiceConstants.choice1.toString())) {
                accountTypeView.setText(R.string.saving);
            } else if (bankAccount.accountType.equals(ChoiceConstants.choice2.toString())) {
                accountTypeView.setText(R.string.current);
            }

            addButton.setText(R.string.update);
        }

        // The bank list is fetched in both modes and arrives later through onItemsLoaded.
        new ItemListFetcher(this, this, ApiUrls.bankListUrl, new HashMap<>(), this, true).fetch();

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public void onItemsLoaded(ArrayList<IdNamePair> items) {
        bankSuggestions = items;
        ArrayAdapter<IdNamePair> bankAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankSuggestions);
        bankNameView.setAdapter(bankAdapter);
        // Suggestions appear only after three characters are typed.
        bankNameView.setThreshold(3);
        bankNameView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> adapterView, View view, int i, long l){
                // The position refers to the adapter's currently filtered list, not to
                // bankSuggestions, which is why the item is read back from the adapter.
                IdNamePair selectedItem = (IdNamePair) bankNameView.getAdapter().getItem(i);
                bankIdView.setText(selectedItem.id);
            }
        });
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // Responses are handled only after a save has set requestState to expectedState, and
            // an error response does nothing.
            if (requestState.compareTo(expectedState) == 0) {
                // Only these two codes get feedback; any other code leaves the screen open with no
                // message.
                if (response.equals(ResponseCode.responseCode27.toString())) {
                    if (isEdit) {
                        AppUtils.showToast(this, MessageType.success, getResources().getString(R.string.bank_updated_successfully));
                    } else {
                        AppUtils.showToast(this, MessageType.success, getResources().getString(R.string.bank_added_successfully));
                    }

                    // The result intent names a different screen class depending on whether the
                    // screen was opened from the fund request path.
                    Intent intent;
                    if (isFundRequest) {
                        intent = new Intent(this, FundRequest.class);
                    } else {
                        intent = new Intent(this, CustomerBanks.class);
                    }

                    setResult(Activity.RESULT_OK, intent);

                    finish();
                } else if (response.equals(ResponseCode.responseCode35.toString())) {
                    if (isEdit) {
                        AppUtils.showToast(this, MessageType.error, getResources().getString(R.string.failed_to_update_bank));
                    } else {
                        AppUtils.showToast(this, MessageType.error, getResources().getString(R.string.failed_to_add_bank));
                    }
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going back closes this screen before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
