/*
 * Sends money to one beneficiary, passed in as the Beneficiary extra, after the user picks a
 * transfer mode, enters an amount, confirms and enters a PIN. onTransferClick validates the form
 * and shows a confirm dialog. Its yes button starts EnterPIN with request code 9874.
 * onActivityResult sends the transfer request only when that screen returns RESULT_OK with a true
 * Status extra. onResponse shows the server's message and closes the screen on status "1" or "3".
 */
package com.fennotro.wallet.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.NotificationItem;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class AEPSFundTransfer extends AppCompatActivity implements ResponseListener {

    public TextInputEditText beneficiaryName, ifscCode, accountNumber, bankNameField, amount;
    public Button transferButton;
    public AutoCompleteTextView modeInput;
    public NotificationItem beneficiary;
    /**
     * The bank field is filled from the beneficiary but kept hidden, and its value is not sent
     * with the transfer.
     */
    public TextInputLayout bankLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_fund_transfer);

        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        ifscCode = findViewById(R.id.txtIFSCCode);
        accountNumber = findViewById(R.id.txtAccountNumber);
        bankNameField = findViewById(R.id.txtBeneficiaryBank);
        transferButton = findViewById(R.id.btnTransfer);
        modeInput = findViewById(R.id.txtMode);
        bankLayout = findViewById(R.id.txtIpBeneficiaryBank);
        amount = findViewById(R.id.txtAmount);

        bankLayout.setVisibility(View.GONE);

        // Tapping the field opens the mode list directly, so a mode can be chosen without typing.
        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeInput.showDropDown();
            }
        });

        // The chosen mode's display text is sent as the mode parameter, so these resource strings
        // are the values the server receives.
        ArrayList<String> modes = new ArrayList<>();
        modes.add(getResources().getString(R.string.imps));
        modes.add(getResources().getString(R.string.neft));
        modes.add(getResources().getString(R.string.rtgs));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, modes);
        modeInput.setAdapter(adapter);

        Intent intent = getIntent();
        // Without this extra, beneficiary stays null and onTransferClick refuses with a toast.
        if (intent.hasExtra("Beneficiary")) {
            beneficiary = (NotificationItem) intent.getSerializableExtra("Beneficiary");
            beneficiaryName.setText(beneficiary.body);
            ifscCode.setText(beneficiary.date);
            accountNumber.setText(beneficiary.amount);
            bankNameField.setText(beneficiary.transactionRef);
        }

        ViewUtils.applyClickEffect(transferButton);
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onTransferClick(View view) {
        BigDecimal amt;
        try {
            // Text that does not parse becomes zero, so it fails the amount check below; e.g.
            // "abc" becomes 0 and is rejected, while "10.50" passes.
            amt = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception e) {
            amt = BigDecimal.ZERO;
        }

        Boolean isValidate = false;
        if (beneficiary == null) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_beneficiary));
        } else if (FormUtils.textViewEquals(modeInput, "")) {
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
            DialogButton okButton = new DialogButton(positiveButtonText, positiveIcon, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface item, int which) {
                    ((AbstractDialog) item).dismiss();

                    Intent intent = new Intent(AEPSFundTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "AePS Transfer");
                    // The PIN screen's answer comes back in onActivityResult under 9874; no
                    // request is sent before it returns.
                    startActivityForResult(intent, 9874);
                }
            });
            String negativeButtonText = getResources().getString(R.string.no);
            int negativeIcon = R.drawable.ic_baseline_close_24;
            DialogButton cancelButton = new DialogButton(negativeButtonText, negativeIcon, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface item, int which) {
                    ((AbstractDialog) item).dismiss();
                }
            });

            new MaterialDialog.Builder(AEPSFundTransfer.this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(okButton.getTitle(), okButton.getIcon(), okButton.getOnClickListener()).setNegativeButton(cancelButton.getTitle(), cancelButton.getIcon(), cancelButton.getOnClickListener()).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9874: result of the PIN entry screen
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            // Nothing is sent, and no message is shown, unless the PIN screen returns data with
            // Status true.
            if (data != null) {
                Boolean Status = data.getBooleanExtra("Status", false);
                if (Status) {
                    HashMap<String, String> jsonParams = new HashMap<>();
                    // beneficiary is non-null here because the PIN screen opens only after
                    // validation passed.
                    jsonParams.put("beneficiary_code", AppUtils.encrypt(beneficiary.title));
                    FormUtils.putTextViewValue(beneficiaryName, jsonParams, "bene_name");
                    FormUtils.putTextViewValue(accountNumber, jsonParams, "account_number");
                    FormUtils.putTextViewValue(ifscCode, jsonParams, "ifsc");
                    jsonParams.put("mode", AppUtils.encrypt(modeInput.getText().toString().trim()));
                    // The amount is taken from the field's text through FormUtils, not from the
                    // parsed amt used for validation.
                    FormUtils.putTextViewValue(amount, jsonParams, "amount");

                    String url = ApiEndpoints.aepsFundTransfer;
                    jsonParams.put("mobile_number", AppUtils.encrypt(AppUtils.userSession.mobile));
                    new ApiRequest(this, this, url, jsonParams, this, true).send();
                }
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" or "3" closes the screen after the message is shown; other statuses
                // leave it open. A reply that is not JSON, or lacks either key, is printed and
                // shows nothing.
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
