package com.fennotro.wallet.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import b.b.c.i_2;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.NotificationItem;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.form.text.util.FormUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Transfer form for one beneficiary passed in the "Beneficiary" extra. The details are shown
 * prefilled, the bank row is hidden, and the user picks a mode and enters an amount.
 */
public class AEPSFundTransfer extends i_2 implements ResponseListener {

    public TextInputEditText beneficiaryName, ifscCode, accountNumber, bankNameField, amount;
    public Button transferButton;
    public AutoCompleteTextView modeInput;
    public NotificationItem beneficiary;
    public TextInputLayout bankLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_fund_transfer);

        getSupportActionBar().s(R.string.transfer);
        getSupportActionBar().n(true);
        getSupportActionBar().q(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        bankNameField = findViewById(R.id.txtBeneficiaryBank);
        transferButton = findViewById(R.id.btnTransfer);
        modeInput = findViewById(R.id.txtMode);
        bankLayout = findViewById(R.id.txtIpBeneficiaryBank);
        amount = findViewById(R.id.txtAmount);

        // Listed beneficiaries carry no bank name, so the bank field is hidden.
        bankLayout.setVisibility(View.GONE);

        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the mode list on tap, without typing first.
                modeInput.showDropDown();
            }
        });

        // The mode text sent to the server is the displayed resource string, so it follows the
        // app's language resources.
        ArrayList<String> modes = new ArrayList<>();
        modes.add(getResources().getString(R.string.imps));
        modes.add(getResources().getString(R.string.neft));
        modes.add(getResources().getString(R.string.rtgs));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, modes);
        modeInput.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent.hasExtra("Beneficiary")) {
            beneficiary = (NotificationItem) intent.getSerializableExtra("Beneficiary");
            beneficiaryName.setText(beneficiary.body);
            ifscCode.setText(beneficiary.date);
            accountNumber.setText(beneficiary.amount);
            bankNameField.setText(beneficiary.transactionRef);
        }

        ViewUtils.styleViews(transferButton);
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onTransferClick(View view) {
        BigDecimal amt;
        // Empty or non-numeric input becomes zero, so the amount check below rejects it instead of
        // the app crashing.
        try {
            amt = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception e) {
            amt = BigDecimal.ZERO;
        }

        Boolean isValidate = false;
        // Reached when the screen opens without the "Beneficiary" extra.
        if (beneficiary == null) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_beneficiary));
        } else if (FormUtils.isAutoCompleteEmpty(modeInput, "")) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_mode));
        } else if (amt.compareTo(BigDecimal.ZERO) < 1) {
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
        } else {
            isValidate = true;
        }

        if (isValidate) {
            String title = getResources().getString(R.string.transfer);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveButtonText = getResources().getString(R.string.yes);
            int positiveIcon = R.drawable.ic_baseline_check_30;
            d.r.a.g.a_2 okButton = new d.r.a.g.a_2(positiveButtonText, positiveIcon, new d.r.a.c_2.a_2() {
                @Override
                public void a(d.r.a.f.a_2 item, int which) {
                    ((d.r.a.c_2) item).a();

                    Intent intent = new Intent(AEPSFundTransfer.this, EnterPIN.class);
                    // Asks the PIN screen to confirm a payment action; its answer returns under
                    // request code 9874.
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "AePS Transfer");
                    startActivityForResult(intent, 9874);
                }
            });
            String negativeButtonText = getResources().getString(R.string.no);
            int negativeIcon = R.drawable.ic_baseline_close_24;
            d.r.a.g.a_2 cancelButton = new d.r.a.g.a_2(negativeButtonText, negativeIcon, new d.r.a.c_2.a_2() {
                @Override
                public void a(d.r.a.f.a_2 item, int which) {
                    ((d.r.a.c_2) item).a();
                }
            });

            new d.r.a.d_2(AEPSFundTransfer.this, title, message, false, okButton, cancelButton, -111, null).b();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874: result of the PIN entry screen
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            if (data != null) {
                // Only an explicit true in "Status" continues. A missing extra counts as false.
                Boolean Status = data.getBooleanExtra("Status", false);
                if (Status) {
                    HashMap<String, String> jsonParams = new HashMap<>();
                    // The beneficiary code is the record id held in title. Any edits to the
                    // displayed fields go in the other parameters.
                    jsonParams.put("beneficiary_code", AppUtils.encrypt(beneficiary.title));
                    FormUtils.putText(beneficiaryName, jsonParams, "bene_name");
                    FormUtils.putText(accountNumber, jsonParams, "account_number");
                    FormUtils.putText(ifscCode, jsonParams, "ifsc");
                    jsonParams.put("mode", AppUtils.encrypt(modeInput.getText().toString().trim()));
                    FormUtils.putText(amount, jsonParams, "amount");

                    String url = ApiEndpoints.aepsFundTransfer;
                    jsonParams.put("mobile_number", AppUtils.encrypt(AppUtils.PrefKeys.mobileNumber));
                }
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("message");
                AppUtils.showToast(this, MessageType.INFO, msg);
                if (status.equals("1") || status.equals("3"))
                    finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
