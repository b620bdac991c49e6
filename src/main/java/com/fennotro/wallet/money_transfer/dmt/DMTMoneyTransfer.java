/*
 * Drives one money transfer to a saved beneficiary. The screen is prefilled from the launching
 * intent, and the transfer modes are fetched for the beneficiary's IFSC code. The user then picks
 * a mode and an amount, fetches the charges, confirms, and enters a PIN in EnterPIN; only after
 * that is the transfer request sent. All three server calls return through the single onResponse
 * callback, and the shared currentRequest field, set just before each send, decides how a reply is
 * parsed. The transfer button is hidden until charges arrive, and clearCharges hides it again when
 * the amount or mode changes, so a transfer starts only after charges are fetched for the current
 * amount and mode.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.Beneficiary;
import app.common.ImageItem;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.ui.text.FormUtils;
import app.ui.dialog.ActionDialog;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.DialogButton;
import app.ui.dialog.DialogButtonItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself as the ResponseListener to every ApiRequest, so operator list, charges and
 * transfer replies all land in onResponse.
 */
public class DMTMoneyTransfer extends AppCompatActivity implements ResponseListener {

    /**
     * Beneficiary fields are filled from the Beneficiary extra in onCreate and later read back
     * when building the receipt and the transfer request.
     */
    public TextInputEditText beneficiaryCode,beneficiaryName, accountNumber, ifscCode, amount;
    public Button transferButton, viewChargesButton;
    /**
     * Set only when the launching intent carries both extras, and sent as mobile_number with the
     * transfer.
     */
    public String mobileNumber;
    /**
     * Supplies bankName to the receipt intent; stays null if onCreate did not find both extras.
     */
    public Beneficiary beneficiary;
    /**
     * Lists the operators returned by the modes request; its visible text goes to the receipt as
     * Mode, while the chosen id is kept in modeText.
     */
    public AutoCompleteTextView modeInput;
    // Identifies which request the next response belongs to
    public Integer currentRequest = 0, operatorListRequest = 1, transferRequest = 2, chargesRequest = 3;
    /**
     * Targets for the formatted charge figures; modeText instead holds the selected operator id,
     * and validation treats the text "0" as no mode chosen.
     */
    public TextView amountText,ccfText, chargesText, gstText, commissionWithoutGstText, commissionWithGstText, tdsText,chargesGstText,commissionGstText, modeText, ccfLabel;
    /**
     * Shown only after a successful charges reply, together with the transfer button.
     */
    public RoundRectView chargesLayout;
    public LinearLayout chargesDetailsLayout;

    /**
     * Restores the state before charges are fetched: View Charges visible, the charges panel and
     * transfer button hidden, every figure blanked. It is called when a mode is picked and on
     * every amount edit, so charges for an old amount or mode can never be confirmed.
     */
    public static void clearCharges(DMTMoneyTransfer dmtMoneyTransfer) {
        dmtMoneyTransfer.viewChargesButton.setVisibility(View.VISIBLE);
        dmtMoneyTransfer.chargesLayout.setVisibility(View.GONE);
        dmtMoneyTransfer.transferButton.setVisibility(View.GONE);
        dmtMoneyTransfer.amountText.setText("");
        dmtMoneyTransfer.ccfText.setText("");
        dmtMoneyTransfer.chargesText.setText("");
        dmtMoneyTransfer.gstText.setText("");
        dmtMoneyTransfer.commissionWithoutGstText.setText("");
        dmtMoneyTransfer.commissionWithGstText.setText("");
        dmtMoneyTransfer.tdsText.setText("");
        dmtMoneyTransfer.chargesGstText.setText("");
        dmtMoneyTransfer.commissionGstText.setText("");
    }

    /**
     * Error replies are ignored entirely, and a reply whose status matches none of the success or
     * failure codes is dropped silently; currentRequest picks which of the three parsers runs.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Integer fields are compared with compareTo rather than ==, so equality is by value;
            // a result of 0 means this reply belongs to the operator list request sent from
            // onCreate.
            if (currentRequest.compareTo(operatorListRequest) == 0) {
                ArrayList<ImageItem> imageItemList = new ArrayList<>();
                // If a malformed entry throws, the loop stops there, but the adapter below is
                // still built from the entries parsed before it.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("operator_id");
                        String name = jsonObject.getString("operator_name");
                        // Only the id and name are used; the empty string and null fill
                        // ImageItem's other slots.
                        imageItemList.add(new ImageItem(id, name,"",null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<ImageItem> adapter = new ArrayAdapter<>(DMTMoneyTransfer.this,
                        R.layout.list_item_1, R.id.txt,
                        imageItemList);
                modeInput.setAdapter(adapter);

                // Picking a mode copies its operator id into modeText, which later goes out as
                // operator_id, and clears any charges fetched for the previous mode.
                modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Item is read back from the adapter by position, so the id always matches
                        // the row the user tapped.
                        ImageItem item = (ImageItem) modeInput.getAdapter().getItem(position);
                        modeText.setText(item.id);
                        clearCharges(DMTMoneyTransfer.this);
                    }
                });
            } else if (currentRequest.compareTo(transferRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only the success status leads to the receipt; details, success, failed and
                    // errors are all optional and fall back to empty values when absent.
                    if (status.equals(ResponseCode.DMT_TRANSFER_SUCCESS.toString())) {
                        String referenceNo = "", requestId = "";
                        // Without a details object the receipt gets empty reference and request
                        // ids instead of failing.
                        if (jsonObject.has("details")) {
                            JSONObject details = jsonObject.getJSONObject("details");
                            referenceNo = details.getString("ref_no");
                            requestId = details.getString("txn_id");
                        }
                        String successAmount = jsonObject.optString("success");
                        String failedAmount = jsonObject.optString("failed");
                        String responseMessage = "";
                        // The error strings are joined with newlines, e.g. ["a","b"] becomes
                        // "a\nb"; the check on responseMessage keeps a newline from leading the
                        // text.
                        JSONArray jsonArray = jsonObject.optJSONArray("errors");
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                        }
                        for (int j=0; j < jsonArray.length(); j++) {
                            if (!responseMessage.equals("")) {
                                responseMessage += "\n";
                            }
                            String message = jsonArray.getString(j);
                            responseMessage += message;
                        }
                        // Receipt values are read from the form fields as they stand now, not from
                        // the server reply, except for the reference ids, amounts and message.
                        Intent intent = new Intent(DMTMoneyTransfer.this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCode.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryName.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumber.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.bankName);
                        intent.putExtra("IFSCode", ifscCode.getText().toString().trim());
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amount.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNo);
                        intent.putExtra("RequestID", requestId);
                        intent.putExtra("Message", responseMessage);
                        intent.putExtra("SuccessAmount", successAmount);
                        intent.putExtra("FailedAmount", failedAmount);
                        intent.putExtra("CCF", ccfText.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);
                        // The success toast needs the whole entered amount to have gone through:
                        // amount 500 with success "500.00" compares equal since compareTo ignores
                        // scale, while success "200" with failed "300" gives no toast.
                        BigDecimal amt = BigDecimal.ZERO;
                        try {
                            amt = new BigDecimal(amount.getText().toString().trim());
                        } catch (Exception ignored) {
                        }
                        BigDecimal successAmt = BigDecimal.ZERO;
                        try {
                            successAmt = new BigDecimal(successAmount);
                        } catch (Exception ignored) {
                        }
                        if (amt.compareTo(successAmt) == 0) {
                            AppUtils.showToast(DMTMoneyTransfer.this, MessageType.success, getResources().getString(R.string.amount_transferred_successfully));
                        }
                        // Closes this screen after any successful reply, whether or not the full
                        // amount succeeded, leaving the receipt on top.
                        finish();
                    } else if (status.equals(ResponseCode.DMT_TRANSFER_FAILED.toString())) {
                        String message = jsonObject.getString("message");
                        // A failed transfer keeps the form open with its charges still shown, so
                        // the user can retry.
                        AppUtils.showToast(DMTMoneyTransfer.this, MessageType.error, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(chargesRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals(ResponseCode.DMT_CHARGES_SUCCESS.toString())) {
                        // Any of these getString calls throws on a missing key; the outer catch
                        // then skips the whole block, and the charges panel stays hidden.
                        JSONObject message = jsonObject.getJSONObject("message");
                        String amt = message.getString("amount");
                        BigDecimal amount = BigDecimal.ZERO;
                        try {
                            amount = new BigDecimal(amt);
                        } catch (Exception ignored) {
                        }
                        // Every figure is shown with two decimals rounded half up: "12.345" shows
                        // as "12.35", and a value that is not a number shows as "0.00".
                        amountText.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        String ccf = message.getString("ccf");
                        String ezypayCharges = message.getString("ezypay_charges");
                        String gst = message.getString("gst");
                        String commissionWithoutGST = message.getString("commission_without_gst");
                        String commissionWithGST = message.getString("commission_with_gst");
                        String tds = message.getString("tds");
                        String chargesGST = message.getString("charges_gst");
                        String commissionGST = message.getString("commission_gst");
                        // Each value is parsed separately, so one bad field becomes zero without
                        // hiding the others.
                        BigDecimal ccfBD = BigDecimal.ZERO;
                        try {
                            ccfBD = new BigDecimal(ccf);
                        } catch (Exception ignored) {
                        }
                        BigDecimal ezypayChargesBD = BigDecimal.ZERO;
                        try {
                            ezypayChargesBD = new BigDecimal(ezypayCharges);
                        } catch (Exception ignored) {
                        }
                        BigDecimal gstBD = BigDecimal.ZERO;
                        try {
                            gstBD = new BigDecimal(gst);
                        } catch (Exception ignored) {
                        }
                        BigDecimal commissionWithoutGSTBD = BigDecimal.ZERO;
                        try {
                            commissionWithoutGSTBD = new BigDecimal(commissionWithoutGST);
                        } catch (Exception ignored) {
                        }
                        BigDecimal commissionWithGSTBD = BigDecimal.ZERO;
                        try {
                            commissionWithGSTBD = new BigDecimal(commissionWithGST);
                        } catch (Exception ignored) {
                        }
                        BigDecimal tdsBD = BigDecimal.ZERO;
                        try {
                            tdsBD = new BigDecimal(tds);
                        } catch (Exception ignored) {
                        }
                        BigDecimal chargesGSTBD = BigDecimal.ZERO;
                        try {
                            chargesGSTBD = new BigDecimal(chargesGST);
                        } catch (Exception ignored) {
                        }
                        BigDecimal commissionGSTBD = BigDecimal.ZERO;
                        try {
                            commissionGSTBD = new BigDecimal(commissionGST);
                        } catch (Exception ignored) {
                        }
                        ccfText.setText(ccfBD.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesText.setText(ezypayChargesBD.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        gstText.setText(gstBD.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionWithoutGstText.setText(commissionWithoutGSTBD.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionWithGstText.setText(commissionWithGSTBD.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tdsText.setText(tdsBD.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesGstText.setText(chargesGSTBD.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionGstText.setText(commissionGSTBD.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Only this path reveals the transfer button, so transfers always go
                        // through a successful charges lookup first.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if (status.equals(ResponseCode.DMT_CHARGES_FAILED.toString())) {
                        String message = jsonObject.getString("message");
                        // The server message is appended after the localized prefix, separated by
                        // a space.
                        AppUtils.showToast(DMTMoneyTransfer.this, MessageType.error, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_money_transfer);

        // getSupportActionBar assumes the activity theme provides an action bar.
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryCode = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        accountNumber = findViewById(R.id.txtAccountNumber);
        ifscCode = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amount = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        commissionWithGstText = findViewById(R.id.tvCommissionWithGST);
        ccfText = findViewById(R.id.tvCCF);
        chargesText = findViewById(R.id.tvCharges);
        gstText = findViewById(R.id.tvGST);
        commissionWithoutGstText = findViewById(R.id.tvCommissionWithoutGST);
        tdsText = findViewById(R.id.tvTDS);
        chargesGstText = findViewById(R.id.tvChargesGST);
        commissionGstText = findViewById(R.id.tvCommissionGST);
        modeText = findViewById(R.id.tvMode);
        modeInput = findViewById(R.id.txtMode);
        ccfLabel = findViewById(R.id.tvCCFLabel);
        chargesDetailsLayout = findViewById(R.id.chargesDetailsLayout);

        Intent intent = getIntent();
        // The form is prefilled and the modes requested only when both extras are present;
        // otherwise the fields stay empty and no mode list is loaded.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (Beneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCode.setText(beneficiary.beneficiaryCode);
            beneficiaryName.setText(beneficiary.beneficiaryName);
            accountNumber.setText(beneficiary.accountNumber);
            ifscCode.setText(beneficiary.ifscCode);
            mobileNumber = intent.getStringExtra("MobileNumber");

            // Must be set before send so onResponse parses the reply as the operator list.
            currentRequest = operatorListRequest;
            HashMap<String, String> jsonParams = new HashMap<>();
            // Modes are requested for the beneficiary's IFSC code as read back from the field just
            // filled, passed through AppUtils.encrypt.
            jsonParams.put("bank_code", AppUtils.encrypt(ifscCode.getText().toString().trim()));
            new ApiRequest(DMTMoneyTransfer.this, this, ApiEndpoints.DMT_MODES, jsonParams, DMTMoneyTransfer.this, Boolean.TRUE).send();
        }

        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full list on a tap, not only after typing filters it.
                modeInput.showDropDown();
            }
        });

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, even retyping the same digits, discards the fetched charges and hides
                // the transfer button until View Charges is tapped again.
                clearCharges(DMTMoneyTransfer.this);
            }
        });

        // One call applies the click effect to both buttons.
        ViewUtils.applyClickEffect(transferButton, viewChargesButton);

    }

    /**
     * Tapped from the layout; the checks run in order and the first one that fails shows its
     * message and stops, so only one error shows at a time.
     */
    public void onTransferClick(View view) {
        //Validating Inputs
        Boolean isValid;
        BigDecimal amountInput = BigDecimal.ZERO;
        try {
            // Unparseable or empty text leaves the amount at zero, which the amount check then
            // rejects.
            amountInput = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception ignored) {
        }
        if (FormUtils.textViewEquals(beneficiaryCode, "")) {
            isValid = false;
            AppUtils.showToast(DMTMoneyTransfer.this, MessageType.error, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (FormUtils.textViewEquals(beneficiaryName, "")) {
            isValid = false;
            AppUtils.showToast(DMTMoneyTransfer.this, MessageType.error, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormUtils.textViewEquals(accountNumber, "")) {
            isValid = false;
            AppUtils.showToast(DMTMoneyTransfer.this, MessageType.error, getResources().getString(R.string.please_enter_account_number));
        } else if (FormUtils.textViewEquals(modeText, "0")) {
            isValid = false;
            AppUtils.showToast(DMTMoneyTransfer.this, MessageType.error, getResources().getString(R.string.please_select_mode));
        } else if (amountInput.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveBtnLabel = getResources().getString(R.string.yes);
            // Confirming only opens the PIN screen; the transfer itself is sent from
            // onActivityResult once the PIN result comes back.
            ActionDialog.DialogActionListener positiveListener = new ActionDialog.DialogActionListener() {
                @Override
                public void onAction(DialogButtonItem dialog, int which) {
                    ((ActionDialog) dialog).dismiss();
                    Intent intent = new Intent(DMTMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "DMT");
                    // Request code 9874 must match the check in onActivityResult, or the PIN
                    // result is ignored.
                    DMTMoneyTransfer.this.startActivityForResult(intent, 9874);
                }
            };
            DialogButton positiveBtn = new DialogButton(positiveBtnLabel, R.drawable.ic_baseline_check_30, positiveListener);
            String negativeBtnLabel = getResources().getString(R.string.no);
            ActionDialog.DialogActionListener negativeListener = new ActionDialog.DialogActionListener() {
                @Override
                public void onAction(DialogButtonItem dialog, int which) {
                    ((ActionDialog) dialog).dismiss();
                }
            };
            DialogButton negativeBtn = new DialogButton(negativeBtnLabel, R.drawable.ic_baseline_close_24, negativeListener);
            // The dialog is built with the yes and no buttons; the remaining arguments go to
            // ConfirmationDialog unchanged.
            ConfirmationDialog confirmationDialog = new ConfirmationDialog(DMTMoneyTransfer.this, title, message, false, positiveBtn, negativeBtn, -111, null);
            confirmationDialog.show();
        }
    }

    /**
     * Tapped from the layout; only mode and amount are checked here, since the charges depend on
     * nothing else.
     */
    public void onViewChargesClick(View view) {
        //Validating Inputs
        Boolean isValid;
        BigDecimal amountInput = BigDecimal.ZERO;
        try {
            amountInput = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception ignored) {
        }
        if (FormUtils.textViewEquals(modeText, "0")) {
            isValid = false;
            AppUtils.showToast(DMTMoneyTransfer.this, MessageType.error, getResources().getString(R.string.please_select_mode));
        } else if (amountInput.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // Set before sending so the reply is parsed by the charges branch of onResponse.
            currentRequest = chargesRequest;
            HashMap<String, String> jsonParams = new HashMap<>();
            FormUtils.putTextViewValue(modeText, jsonParams, "operator_id");
            // The trimmed amount text is sent as typed, not the parsed BigDecimal, passed through
            // AppUtils.encrypt.
            jsonParams.put("amount", AppUtils.encrypt(amount.getText().toString().trim()));
            new ApiRequest(DMTMoneyTransfer.this, this, ApiEndpoints.DMT_CHARGES, jsonParams, DMTMoneyTransfer.this, Boolean.TRUE).send();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold: the PIN request code, RESULT_OK, and non-null data; a
        // cancelled PIN entry sends nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // The PIN screen reports success through the Status extra, which defaults to false
            // when missing.
            if (data.getBooleanExtra("Status", false)) {
                // Set before the send so the reply takes the transfer branch, which opens the
                // receipt.
                currentRequest = transferRequest;
                HashMap<String, String> jsonParams = new HashMap<>();
                jsonParams.put("mobile_number", AppUtils.encrypt(mobileNumber));
                // The FormUtils helpers add each field's value under the given key, next to the
                // directly encrypted mobile number and amount.
                FormUtils.putInputValue(beneficiaryCode, jsonParams, "bene_code");
                FormUtils.putInputValue(accountNumber, jsonParams, "account_number");
                FormUtils.putInputValue(ifscCode, jsonParams, "ifsc");
                FormUtils.putTextViewValue(modeText, jsonParams, "operator_id");
                jsonParams.put("amount", AppUtils.encrypt(amount.getText().toString().trim()));
                new ApiRequest(DMTMoneyTransfer.this, this, ApiEndpoints.DMT_TRANSFER, jsonParams, DMTMoneyTransfer.this, Boolean.TRUE).send();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, closing this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
