/*
 * Collects a new beneficiary's name, bank, IFSC code, account number and mobile number, then
 * either verifies the account or adds the beneficiary through ApiRequest calls. Both replies
 * arrive in onResponse. onCreate starts a bank list fetch whose result arrives in onBanksLoaded,
 * which fills the bank suggestions. Picking a suggestion writes the bank id into bankIdView and
 * the bank's IFSC into its field. Both buttons run validateInput first and then set currentAction
 * before sending, because the single onResponse routes on that field. A successful add returns
 * RESULT_OK and closes the screen, while a successful verify opens a confirmation dialog.
 */
package com.fennotro.wallet.money_transfer.dmt.eko;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.moneytransfer.beneficiary.eko.EkoRecipientConfirmListener;
import app.moneytransfer.beneficiary.eko.bank.BankItem;
import app.moneytransfer.beneficiary.eko.bank.BankListCallback;
import app.moneytransfer.beneficiary.eko.bank.BankListFetcher;

import app.ui.text.FormUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EkoAddRecipient extends AppCompatActivity implements ResponseListener, BankListCallback {

    public TextInputLayout beneficiaryNameLayout;
    public TextInputEditText beneficiaryName, accountNumber, ifscCode, beneficiaryMobile;
    public AutoCompleteTextView bankInput;
    public TextView bankIdView;
    public Button addButton, verifyButton;

    /**
     * Remitter number taken from the MobileNumber extra. It stays null when the extra is absent,
     * and only onAddClick sends it, encrypted.
     */
    public String mobileNumber;

    // Tells which request the next response belongs to
    public Integer currentAction = 0;
    /**
     * Codes stored in currentAction. The starting value 0 matches neither code, so a response that
     * arrives before either button is pressed is ignored.
     */
    public final Integer addAction = 2;
    public final Integer verifyAction = 3;

    /**
     * Replaced as a whole by onBanksLoaded. validateInput accepts only a bank id found in this
     * list.
     */
    public ArrayList<BankItem> bankList = new ArrayList<>();

    /**
     * Checks fields in a fixed order and stops at the first problem: name, bank id, bank id
     * present in bankList, IFSC present, IFSC of at least 11 characters, account number, then a
     * beneficiary mobile of exactly 10 characters that also passes FormUtils.isValidEditText. Each
     * failing branch sets an error on its field and records that field as anchor so focus moves
     * there. Only the last branch sets flag to true.
     */
    public final Boolean validateInput() {
        Boolean flag = false;
        View anchor = null;

        if (FormUtils.editTextEquals(beneficiaryName, "")) {
            beneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            anchor = beneficiaryName;
        } else if (FormUtils.textViewEquals(bankIdView, "")) {
            bankInput.setError(getResources().getString(R.string.please_enter_bank));
            anchor = bankInput;
        } else {
            String bankId = FormUtils.getTextViewString(bankIdView);
            // bankList stays empty until onBanksLoaded runs, so no bank is valid before the list
            // has loaded.
            ArrayList<BankItem> baseBankList = bankList;

            Boolean isValidBank = false;
            for (int i = 0; i < baseBankList.size(); i++) {
                // List ids are trimmed before comparing. The loop keeps scanning after a match, so
                // duplicate ids still give true.
                if (baseBankList.get(i).bankId.trim().equals(bankId)) {
                    isValidBank = true;
                }
            }

            if (!isValidBank) {
                bankInput.setError(getResources().getString(R.string.please_enter_valid_bank));
                anchor = bankInput;
            } else {
                if (FormUtils.editTextEquals(ifscCode, "")) {
                    ifscCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
                    anchor = ifscCode;
                } else {
                    // The input filter caps the IFSC at 11 characters, so this check in effect
                    // requires exactly 11; a 10-character code fails here.
                    if (FormUtils.getEditTextLength(ifscCode) < 11) {
                        ifscCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                        anchor = ifscCode;
                    } else {
                        if (FormUtils.editTextEquals(accountNumber, "")) {
                            accountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                            anchor = accountNumber;
                        } else {
                            if (FormUtils.editTextEquals(beneficiaryMobile, "")) {
                                beneficiaryMobile.setError(getResources().getString(R.string.please_enter_beneficiary_mobile_number));
                                anchor = beneficiaryMobile;
                            } else {
                                if (FormUtils.getEditTextLength(beneficiaryMobile) == 10 && FormUtils.isValidEditText(beneficiaryMobile)) {
                                    flag = true;
                                } else {
                                    beneficiaryMobile.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
                                    anchor = beneficiaryMobile;
                                }
                            }
                        }
                    }
                }
            }
        }

        // anchor is non-null whenever flag is false, because every failing branch above assigns
        // it.
        if (!flag) {
            anchor.requestFocus();
        }
        return flag;
    }

    /**
     * Network errors are dropped with no message. For the add request, status "2" means success:
     * the server message is toasted, RESULT_OK is set and the screen finishes, and any other
     * status shows the message as an error. For verify, status "1" carries the account holder
     * name. JSON without status or message throws and is only logged.
     */
    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {

            if (currentAction.compareTo(addAction) == 0) {

                try {
                    JSONObject mainObj = new JSONObject(response);
                    String status = mainObj.getString("status");
                    String message = mainObj.getString("message");

                    if (status.equals("2")) {
                        AppUtils.showToast(EkoAddRecipient.this, MessageType.SUCCESS, message);
                        setResult(RESULT_OK, new Intent(EkoAddRecipient.this, EkoRecipients.class));
                        finish();
                    } else {
                        AppUtils.showToast(EkoAddRecipient.this, MessageType.ERROR, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (currentAction.compareTo(verifyAction) == 0) {
                try {
                    JSONObject mainObj = new JSONObject(response);
                    String status = mainObj.getString("status");
                    String message = mainObj.getString("message");

                    if (status.equals("1")) {

                        // A successful verify reply must contain name. getString throws if it is
                        // missing, and the catch below only logs that.
                        String name = mainObj.getString("name");

                        AlertDialog.Builder builder = new AlertDialog.Builder(EkoAddRecipient.this);
                        // Not cancelable, so back presses and outside touches do not dismiss the
                        // dialog; the OK button's listener receives the dialog and the verified
                        // name.
                        builder.setCancelable(false);

                        final View customLayout = LayoutInflater.from(EkoAddRecipient.this).inflate(R.layout.verify_account_dialog, null);

                        TextView tvMessage = customLayout.findViewById(R.id.tvMessage);
                        TextView tvAccountHolderName = customLayout.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = customLayout.findViewById(R.id.tvBank);
                        TextView tvIFSCCode = customLayout.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = customLayout.findViewById(R.id.tvAccountNumber);

                        Button btnOK = customLayout.findViewById(R.id.btnOK);

                        tvAccountHolderName.setText(name);
                        tvMessage.setText(message);
                        // The dialog repeats the form's current bank, IFSC and account values, not
                        // values from the response.
                        tvBank.setText(bankInput.getText().toString().trim());
                        tvIFSCCode.setText(ifscCode.getText().toString().trim());
                        tvAccountNumber.setText(accountNumber.getText().toString().trim());

                        builder.setView(customLayout);

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        btnOK.setOnClickListener(new EkoRecipientConfirmListener(EkoAddRecipient.this, dialog, name));

                        ViewUtils.applyClickEffect(btnOK);

                    } else {
                        AppUtils.showToast(EkoAddRecipient.this, MessageType.ERROR, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the add request after validation. The remitter number is encrypted with
     * AppUtils.encrypt, and form fields go in through the FormUtils put helpers under the server's
     * keys. The bank is sent as the id from bankIdView, not as the typed bank name.
     */
    public void onAddClick(View view) {
        if (validateInput()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", AppUtils.encrypt(mobileNumber));
            FormUtils.putTextViewValue(bankIdView, params, "bank");
            FormUtils.putEditTextValue(beneficiaryName, params, "bene_name");
            FormUtils.putEditTextValue(beneficiaryMobile, params, "bene_mobile");
            FormUtils.putEditTextValue(ifscCode, params, "ifsc");
            FormUtils.putEditTextValue(accountNumber, params, "account_number");
            // Set before send so that onResponse treats the reply as an add result.
            currentAction = addAction;
            new ApiRequest(EkoAddRecipient.this, EkoAddRecipient.this, ApiUrls.ADD_BENEFICIARY, params, EkoAddRecipient.this, true).send();
        }
    }

    /**
     * Builds the form, reads the remitter number from the intent and starts the bank list fetch.
     * Until onBanksLoaded runs, the bank field has no suggestions and validateInput rejects every
     * bank.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_add_recipient);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        beneficiaryMobile = findViewById(R.id.txtBeneficiaryMobile);
        bankInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdView = findViewById(R.id.tvBankID);
        verifyButton = findViewById(R.id.btnVerify);

        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        // Forces upper case and limits the IFSC to 11 characters as it is typed.
        ifscCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        new BankListFetcher(EkoAddRecipient.this, this, ApiUrls.BANK_LIST, new HashMap<>(), this, true).execute();

        ViewUtils.applyClickEffect(addButton, verifyButton);
    }

    /**
     * The Up arrow behaves like back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Uses the same validation as add, but sends the beneficiary's own mobile as mobile_number and
     * uses ifsc_code as the IFSC key. The remitter number is not sent.
     */
    public void onVerifyClick(View view) {
        if (validateInput()) {
            HashMap<String, String> params = new HashMap<>();

            FormUtils.putEditTextValue(beneficiaryMobile, params, "mobile_number");
            FormUtils.putEditTextValue(ifscCode, params, "ifsc_code");
            FormUtils.putEditTextValue(accountNumber, params, "account_number");
            FormUtils.putEditTextValue(beneficiaryName, params, "bene_name");
            // Routes the reply to the verify branch of onResponse.
            currentAction = verifyAction;
            new ApiRequest(EkoAddRecipient.this, EkoAddRecipient.this, ApiUrls.VERIFY_BENEFICIARY, params, EkoAddRecipient.this, true).send();
        }
    }

    /**
     * Called by BankListFetcher with the loaded banks. The adapter holds BankItem objects
     * directly, so each row's text comes from BankItem's toString.
     */
    @Override
    public void onBanksLoaded(ArrayList<BankItem> list) {
        bankList = list;

        ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
        bankInput.setAdapter(adapter);

        // Suggestions appear only after three characters are typed.
        bankInput.setThreshold(3);

        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the adapter at the clicked position, because positions in
                // the filtered suggestion list differ from positions in bankList.
                BankItem selectedBank = (BankItem) bankInput.getAdapter().getItem(position);

                // Picking a bank stores its id for validation and for the request, and overwrites
                // the IFSC field with the bank's code.
                bankIdView.setText(selectedBank.bankId);
                ifscCode.setText(selectedBank.ifsc);
            }
        });
    }
}
