/*
 * Runs a bank money transfer to one saved beneficiary, who is passed in by the launching screen
 * together with the sender's mobile number. On start it fetches the transfer modes into a
 * dropdown. The user then picks a mode and an amount and fetches the charges, after which the
 * transfer button appears. A transfer goes through a confirmation dialog, the PIN screen and a
 * transfer request, and ends either at an OTP screen or directly at the receipt. All server calls
 * share one listener, so currentRequest is set before each send and tells onResponse which kind of
 * reply it is handling.
 */
package com.fennotro.wallet.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;
import com.fennotro.wallet.money_transfer.dmt.DMTReceipt;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ImageItem;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.moneytransfer.beneficiary.goprocessing.bank.BeneficiaryItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

public class GPMoneyTransfer extends AppCompatActivity implements ResponseListener {

    public TextInputEditText txtBeneficiaryCode, txtBeneficiaryName, txtAccountNumber, txtIFSCCode, txtBank, txtAmount;
    public AutoCompleteTextView txtMode;
    public Button btnTransfer, btnViewCharges;

    public BeneficiaryItem beneficiary;
    public String mobileNumber;

    /**
     * Tags for the server call in flight. currentRequest is overwritten before each send and
     * onResponse branches on it, so a reply is read according to the most recently sent request.
     * The starting value 0 matches no branch.
     */
    public Integer currentRequest = 0, modesRequest = 1, transferRequest = 2, chargesRequest = 3;

    public TextView tvMode, tvCharges, tvGST, tvCommission, tvCustomerFee, tvAmount;

    public RoundRectView chargesLayout;

    /**
     * Returns the screen to its state before charges were fetched: the view-charges button shows,
     * the charges panel and transfer button hide, and the figures are blanked. It runs on every
     * amount edit and mode pick, so a transfer can only start after charges were fetched for the
     * current mode and amount.
     */
    public static void resetChargesView(GPMoneyTransfer activity){
        activity.btnViewCharges.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.btnTransfer.setVisibility(View.GONE);
        activity.tvAmount.setText("");
        activity.tvCustomerFee.setText("");
        activity.tvCharges.setText("");
        activity.tvGST.setText("");
        activity.tvCommission.setText("");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the request code used when EnterPIN is started from the confirm dialog. Only an
        // OK result whose Status extra is true sends the transfer; a false or missing Status does
        // nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean isPinVerified = data.getBooleanExtra("Status", false);
            if (isPinVerified) {
                // Set before sending so that the reply reaches the transfer branch of onResponse.
                currentRequest = transferRequest;
                HashMap<String, String> params = new HashMap<>();
                // Each value is read from the screen at this moment and passed through
                // AppUtils.encrypt. The mode sent is the id held in tvMode, not the dropdown
                // label. The bank code comes from the beneficiary object because no field on
                // screen holds it.
                params.put("amount", AppUtils.encrypt(txtAmount.getText().toString().trim()));
                params.put("operator_id", AppUtils.encrypt(tvMode.getText().toString().trim()));
                params.put("mobile_number", AppUtils.encrypt(mobileNumber));
                params.put("beneficiary_id", AppUtils.encrypt(txtBeneficiaryCode.getText().toString().trim()));
                params.put("beneficiary_bank_code", AppUtils.encrypt(beneficiary.bankCode));
                params.put("beneficiary_account_no", AppUtils.encrypt(txtAccountNumber.getText().toString().trim()));
                params.put("beneficiary_bank_name", AppUtils.encrypt(txtBank.getText().toString().trim()));
                params.put("beneficiary_ifsc_code", AppUtils.encrypt(txtIFSCCode.getText().toString().trim()));
                params.put("beneficiary_name", AppUtils.encrypt(txtBeneficiaryName.getText().toString().trim()));
                ApiRequest apiRequest = new ApiRequest(this,this, ApiEndpoints.gpMoneyTransfer, params, this, true);
                apiRequest.send();

            }
        } else if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            openReceipt(response);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_money_transfer);
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtBeneficiaryCode = findViewById(R.id.txtBeneficiaryCode);
        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        btnTransfer = findViewById(R.id.btnTransfer);
        txtAmount = findViewById(R.id.txtAmount);
        txtMode = findViewById(R.id.txtMode);
        btnViewCharges = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        tvAmount = findViewById(R.id.tvAmount);
        tvCommission = findViewById(R.id.tvCommission);
        tvCustomerFee = findViewById(R.id.tvCustomerFee);
        tvCharges = findViewById(R.id.tvCharges);
        tvGST = findViewById(R.id.tvGST);
        txtBank = findViewById(R.id.txtBank);
        tvMode = findViewById(R.id.tvMode);

        Intent intent = getIntent();
        // Both extras are required. Without them the fields stay empty, beneficiary and
        // mobileNumber stay null, and no modes are fetched.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (BeneficiaryItem) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryCode.setText(beneficiary.beneficiaryId);
            txtBeneficiaryName.setText(beneficiary.beneficiaryName);
            txtAccountNumber.setText(beneficiary.accountNumber);
            txtIFSCCode.setText(beneficiary.ifscCode);
            txtBank.setText(beneficiary.bankName);
            mobileNumber = intent.getStringExtra("MobileNumber");
            currentRequest = modesRequest;
            HashMap<String, String> params = new HashMap<>();
            // The modes request carries an empty parameter map. Its reply fills the mode dropdown
            // in onResponse.
            ApiRequest apiRequest = new ApiRequest(GPMoneyTransfer.this, this, ApiEndpoints.gpTransferModes, params, this, true);
            apiRequest.send();
        }

        // Opens the suggestion list on tap, so the field works as a picker rather than needing
        // typed text.
        txtMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtMode.showDropDown();
            }
        });

        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, including clearing the field, discards the shown charges because they
                // were computed for the previous amount.
                resetChargesView(GPMoneyTransfer.this);
            }
        });

        ViewUtils.applyClickEffect(btnTransfer, btnViewCharges);

    }

    /**
     * Click handler for the transfer button. It checks the fields in order and stops at the first
     * failure, so only one error shows per tap. When all checks pass it asks for confirmation
     * before the PIN step.
     */
    public void onTransferClick(View view) {
        BigDecimal amount = BigDecimal.ZERO;
        try {
            // Empty or unparseable text leaves amount at zero, which fails the positive-amount
            // check below. For example, "abc" is rejected while "0.50" passes.
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception ignore){}

        Boolean valid = true;
        if (txtBeneficiaryCode.getText().toString().trim().equals("")) {
            valid = false;
            AppUtils.showToast(GPMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (txtBeneficiaryName.getText().toString().trim().equals("")) {
            valid = false;
            AppUtils.showToast(GPMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (txtAccountNumber.getText().toString().trim().equals("")) {
            valid = false;
            AppUtils.showToast(GPMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_enter_account_number));
        } else if (txtIFSCCode.getText().toString().trim().equals("")) {
            valid = false;
            AppUtils.showToast(GPMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_enter_ifsc_code));
        } else if (tvMode.getText().toString().trim().equals("0")) {
            valid = false;
            AppUtils.showToast(GPMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        }

        if (valid){
            DialogButton btnYes = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                    // The PIN result returns to onActivityResult under request code 9874, which
                    // then sends the transfer.
                    Intent intent = new Intent(GPMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "GP_DMT");
                    startActivityForResult(intent, 9874);
                }
            });

            DialogButton btnNo = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AbstractDialog) dialog).dismiss();
                }
            });

            new MaterialDialog.Builder(GPMoneyTransfer.this).setTitle(getResources().getString(R.string.dmt)).setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer)).setCancelable(false).setPositiveButton(btnYes.getTitle(), btnYes.getIcon(), btnYes.getOnClickListener()).setNegativeButton(btnNo.getTitle(), btnNo.getIcon(), btnNo.getOnClickListener()).build().show();
        }
    }

    /**
     * Click handler for view charges. It needs only a mode and a positive amount, parsed the same
     * way as in onTransferClick, and then requests the charges for that pair.
     */
    public void onViewChargesClick(View view) {
        BigDecimal amount = BigDecimal.ZERO;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception ignore){}

        Boolean valid = true;
        if (tvMode.getText().toString().trim().equals("0")) {
            valid = false;
            AppUtils.showToast(GPMoneyTransfer.this, MessageType.ERROR, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        }

        if (valid) {
            currentRequest = chargesRequest;
            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", AppUtils.encrypt(tvMode.getText().toString().trim()));
            params.put("amount", AppUtils.encrypt(txtAmount.getText().toString().trim()));
            ApiRequest apiRequest = new ApiRequest(GPMoneyTransfer.this, this, ApiEndpoints.gpTransferCharges, params, this, true);
            apiRequest.send();
        }
    }

    /**
     * Builds the receipt from a transfer-result JSON and replaces this screen with DMTReceipt.
     * Every key read below must be present. A missing key throws, the outer catch only logs it,
     * and the user stays on this screen with no receipt.
     */
    public final void openReceipt(String responseData){
        try {
            JSONObject data = new JSONObject(responseData);
            String beneficiaryCode = data.getString("beneficiary_id");
            String beneficiaryName = data.getString("beneficiary_name");
            String accountNumber = data.getString("beneficiary_account_no");
            String bank = data.getString("beneficiary_bank_name");
            String ifscCode = data.getString("beneficiary_ifsc_code");
            String mode = data.getString("transfer_type");
            String amount = data.getString("amount");
            String referenceNumber = data.getString("bank_trans_id");
            String requestId = data.getString("client_trans_id");
            String message = data.getString("message");
            String transactionDateTimeStamp = data.getString("datetime");
            String customerFee = data.getString("customer_fee");

            // Defaults to the current time. That default is kept when the server's datetime does
            // not parse as year-month-day hours:minutes:seconds.
            Date dt = new Date();
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dt = f.parse(transactionDateTimeStamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Reformats the time for display as day/month/year with 12-hour time and an AM/PM
            // marker.
            SimpleDateFormat tdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            String transactionDate = tdf.format(dt);

            Intent intent = new Intent(GPMoneyTransfer.this, DMTReceipt.class);
            intent.putExtra("BeneficiaryCode", beneficiaryCode);
            intent.putExtra("BeneficiaryName", beneficiaryName);
            intent.putExtra("AccountNumber", accountNumber);
            intent.putExtra("Bank", bank);
            intent.putExtra("IFSCode", ifscCode);
            intent.putExtra("Mode", mode);
            intent.putExtra("Amount", amount);
            intent.putExtra("ReferenceNumber", referenceNumber);
            intent.putExtra("RequestID", requestId);
            intent.putExtra("Message", message);
            // The receipt always reports full success: the whole amount as succeeded, zero as
            // failed, and the success status text.
            intent.putExtra("SuccessAmount", amount);
            intent.putExtra("FailedAmount", "0");
            intent.putExtra("CCF", customerFee);
            intent.putExtra("TransactionDate", transactionDate);
            intent.putExtra("Status", getResources().getString(R.string.success));
            startActivity(intent);
            // Closes the transfer screen so that going back from the receipt does not return to
            // it.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            if (currentRequest.compareTo(modesRequest) == 0){
                ArrayList<ImageItem> list = new ArrayList<>();
                try {
                    JSONObject data = new JSONObject(response);

                    // The modes reply is a flat JSON object, and each key/value pair becomes one
                    // dropdown entry. If parsing fails part-way, the entries read so far are still
                    // shown.
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        String value = data.getString(key);
                        ImageItem item = new ImageItem(key, value, "", null);
                        list.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ArrayAdapter shows each item's toString in the R.id.txt view of list_item.
                ArrayAdapter<ImageItem> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, list);
                txtMode.setAdapter(adapter);
                txtMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        ImageItem selectedItem = (ImageItem) txtMode.getAdapter().getItem(i);
                        // tvMode keeps the chosen entry's id, which the charges and transfer
                        // requests send as operator_id.
                        tvMode.setText(selectedItem.id);
                        resetChargesView(GPMoneyTransfer.this);
                    }
                });
            } else if (currentRequest.compareTo(transferRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals(ResponseCode.responseCode71.toString())){
                        JSONObject result = jsonObject.getJSONObject("response");
                        String otpStatus = result.getString("otp_status");
                        // Under code71 the response object leads to OTP entry when otp_status is
                        // "1". Otherwise the object is passed unchanged to openReceipt as the
                        // receipt data.
                        if (otpStatus.equals("1")){
                            message = result.getString("remarks");
                            AppUtils.showToast(GPMoneyTransfer.this, MessageType.SUCCESS, message);
                            String transactionId = result.getString("trans_id");
                            // The request object from the reply is forwarded to the OTP screen as
                            // a JSON string, together with the transaction id.
                            String request = result.getJSONObject("request").toString();
                            Intent intent = new Intent(GPMoneyTransfer.this, GPTransferVerificationCode.class);
                            intent.putExtra("MobileNumber", mobileNumber);
                            intent.putExtra("TransactionID", transactionId);
                            intent.putExtra("Request", request);
                            startActivityForResult(intent, 100);
                        } else {
                            AppUtils.showToast(GPMoneyTransfer.this, MessageType.SUCCESS, message);
                            JSONObject data = result;
                            openReceipt(data.toString());
                        }
                    } else if (status.equals(ResponseCode.responseCode72.toString())) {
                        AppUtils.showToast(GPMoneyTransfer.this, MessageType.SUCCESS, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(chargesRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Under code69 the charges sit inside the message field as an object. All six
                    // keys must exist, or the JSONException skips the whole display.
                    if (status.equals(ResponseCode.responseCode69.toString())){
                        JSONObject result = jsonObject.getJSONObject("message");
                        String amount = result.getString("amount");
                        String customerFee = result.getString("customer_fee");
                        String charges = result.getString("charges");
                        String gst = result.getString("gst");
                        String serviceCharge = result.getString("service_charge");
                        String commission = result.getString("commission");

                        // A figure that fails to parse is shown as zero instead of aborting the
                        // display.
                        BigDecimal tempAmount = BigDecimal.ZERO;
                        try {
                            tempAmount = new BigDecimal(amount);
                        } catch (Exception ignore){}

                        BigDecimal tempCustomerFee = BigDecimal.ZERO;
                        try {
                            tempCustomerFee = new BigDecimal(customerFee);
                        } catch (Exception ignore){}

                        BigDecimal tempCharges = BigDecimal.ZERO;
                        try {
                            tempCharges = new BigDecimal(charges);
                        } catch (Exception ignore){}

                        BigDecimal tempGST = BigDecimal.ZERO;
                        try {
                            tempGST = new BigDecimal(gst);
                        } catch (Exception ignore){}

                        BigDecimal temmCommission = BigDecimal.ZERO;
                        try {
                            temmCommission = new BigDecimal(commission);
                        } catch (Exception ignore){}

                        // Charges are now known for the current mode and amount, so the transfer
                        // button is shown. resetChargesView hides it again on any later amount or
                        // mode change.
                        btnViewCharges.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        btnTransfer.setVisibility(View.VISIBLE);

                        // Each figure is rounded half-up to two decimals and shown as plain text.
                        // For example, 12.345 becomes 12.35 and 5 becomes 5.00.
                        tvAmount.setText(tempAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvCustomerFee.setText(tempCustomerFee.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvCharges.setText(tempCharges.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvGST.setText(tempGST.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvCommission.setText(temmCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());

                    } else if (status.equals(ResponseCode.responseCode70.toString())) {
                        // Under code70 the message is a plain string, appended after the local
                        // failure text.
                        String errorMessage = jsonObject.getString("message");
                        String message = getResources().getString(R.string.failed_to_calculate_charges)+" "+errorMessage;
                        AppUtils.showToast(GPMoneyTransfer.this, MessageType.SUCCESS, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
