/*
 * Moves a positive amount out of the AEPS wallet into a target wallet chosen by the SettlementType
 * intent extra. A transfer click checks the amount and opens a confirmation dialog. Yes launches
 * EnterPIN with request code 9874, and onActivityResult sends the settlement request only when
 * that screen returns RESULT_OK with Status true. onResponse shows the server message and closes
 * the screen when the status is "1".
 */
package com.fennotro.wallet.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.SettlementType;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class SettlementTransfer extends AppCompatActivity implements ResponseListener {

    public EditText amountInput;
    public Button transferButton;
    /**
     * Stays 0 when the intent has no SettlementType extra, and that value is still sent as
     * transfer_type.
     */
    public Integer settlementType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_transfer);
        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);

        Intent intent = getIntent();
        // Without the extra the generic transfer title from above stays.
        if (intent.hasExtra("SettlementType")) {
            settlementType = intent.getIntExtra("SettlementType", 0);
            // Any value other than SettlementType.RECHARGE gets the DMT title.
            if (settlementType.compareTo(SettlementType.RECHARGE) == 0) {
                getSupportActionBar().setTitle(R.string.transfer_to_recharge_wallet);
            } else {
                getSupportActionBar().setTitle(R.string.transfer_to_dmt_wallet);
            }
        }

        ViewUtils.applyClickEffect(transferButton);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            // Text that is not a valid number becomes zero, so the check below rejects it.
            amount = BigDecimal.ZERO;
        }

        Boolean f = true;
        // compareTo below 1 means zero or negative, so for example "0", "-5" and "abc" all raise
        // the amount error and no dialog opens.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            f = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }
        if (f) {
            // The dialog reuses the action bar title, so it names the chosen target wallet.
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            DialogButton yesButton = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface button, int actionId) {
                    AbstractDialog actionDialog = (AbstractDialog) button;
                    actionDialog.dismiss();

                    Intent intent = new Intent(SettlementTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "AePS Settlement");

                    // Request code for the PIN entry screen
                    startActivityForResult(intent, 9874);
                }
            });

            DialogButton noButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface button, int actionId) {
                    AbstractDialog actionDialog = (AbstractDialog) button;
                    actionDialog.dismiss();
                }
            });

            // Not cancelable, so only Yes or No can close the dialog.
            MaterialDialog confirmationDialog = new MaterialDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(yesButton.getTitle(), yesButton.getIcon(), yesButton.getOnClickListener()).setNegativeButton(noButton.getTitle(), noButton.getIcon(), noButton.getOnClickListener()).build();
            confirmationDialog.show();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses get no handling here, and the screen stays open.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AppUtils.showToast(this, UiStyles.TOAST, message);
                // Any other status keeps the screen open after the toast so the user can retry.
                if (status.equals("1")) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK && data != null) {
                // A cancelled PIN screen, missing data or a false Status sends nothing.
                Boolean status = data.getBooleanExtra("Status", false);
                if (status) {

                    HashMap<String, String> params = new HashMap<>();
                    // The amount is read again from the field at this point through
                    // FormUtils.putTextViewValue, not taken from the value validated in
                    // onTransferClick.
                    FormUtils.putTextViewValue(amountInput, params, "amount");
                    // The settlement type is sent as its decimal text, encrypted like the other
                    // values.
                    params.put("transfer_type", AppUtils.encrypt(settlementType.toString()));
                    new ApiRequest(SettlementTransfer.this, SettlementTransfer.this, ApiEndpoints.AEPS_SETTLEMENT_TRANSFER, params, this, Boolean.TRUE).send();
                }
            }
        }
    }
}
