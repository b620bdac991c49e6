/*
 * Displays an electricity bill handed over in intent extras, lets the user attach a promocode and
 * submits the payment request. onCreate copies the extras into fields and views. The pay action
 * checks the amount, asks for a PIN through EnterPIN when the preference requires it, and reaches
 * submitBill directly or through onActivityResult. submitBill sends the encrypted fields, sets the
 * activity result and finishes. Separately, onBalance stores a wallet balance and starts a gateway
 * status check, and onPgwStatus opens a dialog offering wallet and UPI payment, the UPI option
 * depending on the status flags.
 */
package com.fennotro.recharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequestSender;
import app.common.AppUtils;
import app.common.BalanceListener;
import app.common.ElectricityParameter;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ViewUtils;
import app.ui.text.FormUtils;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;
import app.payment.upi.UpiPaymentCallback;
import app.payment.upi.UpiPaymentHandler;
import app.recharge.ui.ElectricityBalanceCheckListener;
import app.recharge.ui.ElectricityBillPayListener;

import java.math.BigDecimal;
import java.util.HashMap;
import androidx.core.content.ContextCompat;

public class ElectricityBill extends AppCompatActivity implements UpiPaymentCallback, BalanceListener, PgwStatusListener {

    /**
     * Filled from intent extras in onCreate and read by submitBill when building the request.
     * customerName, parameters and billObject start as empty strings so they are non-null even
     * when their extras are absent; validator has no default and is set only in the
     * ElectricityParameter branch of onCreate.
     */
    public String provider, consumerNumber, billingUnit, customerMobileNumber, operatorId, billAmount, dueDate, validator, customerName = "", parameters = "", billObject = "";
    public TextView providerView, consumerNumberView, billingUnitView, consumerNameView, billAmountView, amountView, dueDateView, applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView, mobileNumberView, billingUnitLabelView, secondDueDateView;
    public LinearLayout contentLayout, promocodeLayout;
    public TextInputEditText amountInput;
    public TextInputLayout amountLayout;
    public Button payButton;
    public ImageView providerImage, removePromocodeIcon;
    /**
     * pinValidated is the value sent as checkToken: "1" after EnterPIN reports success, "0" when
     * the stored preference turns PIN checking off. walletBalance is what the payment dialog
     * displays and is replaced on each onBalance call.
     */
    public String pinValidated = "1", walletBalance = "0.00";

    /**
     * Of the status flags, only allowed affects this dialog: it decides whether the UPI option is
     * visible, while the wallet option is always shown with the last stored walletBalance.
     */
    @Override
    public void onPgwStatus(Boolean uiwtAllowed, Boolean pwti, Boolean pbliAllowed, Boolean allowed, Boolean isPanEmpty, Boolean isAadharRequired, String lockedService, String uidaiNumber, String panNumber, String bigContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ElectricityBill.this);
        @SuppressLint("InflateParams") View customView = LayoutInflater.from(ElectricityBill.this).inflate(R.layout.payment_menu, null);
        RoundRectView walletLayout = customView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = customView.findViewById(R.id.upi_layout);
        TextView tvWallet = customView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = customView.findViewById(R.id.tvWalletBalance);

        if (allowed) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // app_name_wallet is a format string, and the app name is inserted into it to label the
        // wallet option.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));

        tvWalletBalance.setText(walletBalance);

        builder.setView(customView);
        final AlertDialog dialog = builder.create();
        // Replacing the window background with a transparent drawable leaves only the inflated
        // payment_menu layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after the dialog is shown; both get this activity and the dialog,
        // and the wallet listener also gets the balance text view.
        walletLayout.setOnClickListener(new ElectricityBalanceCheckListener(ElectricityBill.this, dialog, tvWalletBalance));
        upiLayout.setOnClickListener(new ElectricityBillPayListener(ElectricityBill.this, dialog));
    }

    /**
     * Dispatches on the request codes used by this class: 9874 is the EnterPIN launch from
     * onPayClick and 1234 is the SelectPromocode launch from onCreate. A PIN result submits only
     * when the "Status" extra is true; a false or missing extra leaves the user on this screen
     * without submitting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            if (data != null) {
                Boolean status = data.getBooleanExtra("Status", false);
                if (status) {
                    pinValidated = "1";
                    submitBill(pinValidated);
                }
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (data != null) {
                String promocodeId = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String description = data.getStringExtra("description");

                // The id view's text is what submitBill later sends as promocode_id, so a selected
                // promocode reaches the request only through this view.
                promocodeIdView.setText(promocodeId);
                promocodeView.setText(promocode);
                promocodeDescriptionView.setText(description);

                // Swapping visibility shows the chosen promocode and hides the apply link until
                // the remove icon reverses it.
                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocodeView.setVisibility(View.GONE);
            }
        } else if (requestCode == 0) {
            // UPI payment result
            UpiPaymentHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Empty or non-numeric text parses as 0.0, so "" and "abc" both produce the warning, as does
     * "-5" because any value at or below zero is rejected.
     */
    public void onPayClick(View view) {
        Double Amount;
        try {
            Amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            Amount = 0.0;
        }
        if (Amount.compareTo(0.0) <= 0) {
            AppUtils.showToast(ElectricityBill.this, MessageType.WARNING, getResources().getString(R.string.please_enter_amount));
        } else {
            // PIN entry is required by default; the stored validate_pin value is used only when
            // the key exists, so validate_pin=false submits at once with pinValidated "0".
            Boolean isPinVerificationRequired = true;
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("validate_pin")) {
                isPinVerificationRequired = sharedPreferences.getBoolean("validate_pin", false);
            }
            if (isPinVerificationRequired) {
                Intent intent = new Intent(ElectricityBill.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Electricity");
                startActivityForResult(intent, 9874);
            } else {
                pinValidated = "0";
                submitBill(pinValidated);
            }
        }
    }

    /**
     * Returns the UPI status string and the entered amount to the calling activity, then closes
     * this screen.
     */
    @Override
    public void onPaymentResult(String status) {
        Intent intent = new Intent(ElectricityBill.this, Electricity.class);
        intent.putExtra("Response", status);
        intent.putExtra("Amount", amountInput.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every value goes through AppUtils.encrypt, except the amount, which
     * FormUtils.putTextViewValue reads from amountInput under "electricity_amount". billingUnit is
     * sent as "validator", validator as "validator3" and the PIN flag as "checkToken".
     * promocode_id is an empty string when no promocode was chosen or after it was removed.
     */
    public final void submitBill(String isPinValidated) {
        HashMap<String, String> request = new HashMap<>();
        request.put("electricity_number", AppUtils.encrypt(consumerNumber));
        request.put("electricity_operator", AppUtils.encrypt(operatorId));
        FormUtils.putTextViewValue(amountInput, request, "electricity_amount");
        request.put("validator", AppUtils.encrypt(billingUnit));
        request.put("customer_mobile_number", AppUtils.encrypt(customerMobileNumber));
        request.put("promocode_id", AppUtils.encrypt(promocodeIdView.getText().toString().trim()));
        request.put("checkToken", AppUtils.encrypt(isPinValidated));
        request.put("validator3", AppUtils.encrypt(validator));
        request.put("customer_name", AppUtils.encrypt(customerName));

        // The request is sent before the result is set and the activity finishes.
        ApiRequestSender requestSender = new ApiRequestSender(ElectricityBill.this, ApiEndpoints.ELECTRICITY_BILL_PAYMENT, request);
        requestSender.sendRequest();

        // The caller is told right away that the payment is pending, without waiting for the response
        Intent resultIntent = new Intent(ElectricityBill.this, Electricity.class);
        resultIntent.putExtra("Response", ResponseCode.PENDING.toString());
        resultIntent.putExtra("Amount", amountInput.getText().toString().trim());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * walletBalance must be stored before the status check starts, because this activity is passed
     * as the PgwStatusListener and onPgwStatus shows walletBalance in its dialog. The check is
     * sent with an empty parameter map.
     */
    @Override
    public void onBalance(String balance) {
        walletBalance = balance;

        PgwStatusCallback pgwStatusCallback = new PgwStatusCallback(ElectricityBill.this, ElectricityBill.this, ApiEndpoints.PGW_STATUS, new HashMap<>(), ElectricityBill.this, true);
        pgwStatusCallback.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are looked up right after setContentView and before any of them are filled
        // from the intent.
        setContentView(R.layout.activity_electricity_bill_new);

        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contentLayout = findViewById(R.id.linear);
        providerView = findViewById(R.id.tvProvider);
        consumerNumberView = findViewById(R.id.tvConsumerNumber);
        billingUnitView = findViewById(R.id.tvBillingUnit);
        consumerNameView = findViewById(R.id.tvConsumerName);
        billAmountView = findViewById(R.id.tvBillAmount);
        dueDateView = findViewById(R.id.tvDueDate);
        amountView = findViewById(R.id.tvAmount);
        providerImage = findViewById(R.id.ivProvider);
        payButton = findViewById(R.id.btnPay);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        billingUnitLabelView = findViewById(R.id.tvBillingUnitLabel);
        secondDueDateView = findViewById(R.id.tvDueDate1);
        amountLayout = findViewById(R.id.ipAmount);
        amountInput = findViewById(R.id.txtAmount);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads amountInput and operatorId when clicked, not when it is
                // created, so it sees the bill amount and operator filled in further down in
                // onCreate.
                Intent intent = new Intent(ElectricityBill.this, SelectPromocode.class);
                intent.putExtra("recharge_amount", amountInput.getText().toString().trim());
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Electricity");
                startActivityForResult(intent, 1234);
            }
        });


        // All nine extras must be present; if any is missing, none of the bill fields or views are
        // filled and the screen stays empty.
        if (intent.hasExtra("OperatorID") && intent.hasExtra("Provider") && intent.hasExtra("ConsumerNumber") && intent.hasExtra("BillingUnit") && intent.hasExtra("CustomerMobileNumber") && intent.hasExtra("OperatorImage") && intent.hasExtra("ConsumerName")
                && intent.hasExtra("BillAmount") && intent.hasExtra("DueDate")) {

            operatorId = intent.getStringExtra("OperatorID");
            provider = intent.getStringExtra("Provider");
            consumerNumber = intent.getStringExtra("ConsumerNumber");
            billingUnit = intent.getStringExtra("BillingUnit");
            customerMobileNumber = intent.getStringExtra("CustomerMobileNumber");
            customerName = intent.getStringExtra("ConsumerName");
            billAmount = intent.getStringExtra("BillAmount");
            dueDate = intent.getStringExtra("DueDate");

            // The billing unit label comes from one of two sources: an ElectricityParameter name
            // mapped to a string resource, or a ready-made label text sent with Parameters and
            // Object. If neither set of extras is present, the layout's default label stays.
            if (intent.hasExtra("ElectricityParameter") && intent.hasExtra("Validator")) {
                String selectedRegion = intent.getStringExtra("ElectricityParameter");

                validator = intent.getStringExtra("Validator");

                if (selectedRegion.equals(ElectricityParameter.SUBDIVISION.toString())) {
                    billingUnitLabelView.setText(R.string.subdivision);
                } else if (selectedRegion.equals(ElectricityParameter.CYCLE_NUMBER.toString())) {
                    billingUnitLabelView.setText(R.string.cycle_number);
                } else if (selectedRegion.equals(ElectricityParameter.BILLING_UNIT.toString())) {
                    billingUnitLabelView.setText(R.string.billing_unit);
                } else if (selectedRegion.equals(ElectricityParameter.ACCOUNT_NUMBER.toString())) {
                    billingUnitLabelView.setText(R.string.account_number);
                } else if (selectedRegion.equals(ElectricityParameter.CITY.toString())) {
                    billingUnitLabelView.setText(R.string.city);
                } else {
                    // An unrecognised parameter name hides contentLayout instead of showing a
                    // wrong label.
                    contentLayout.setVisibility(View.GONE);
                }

            } else if (intent.hasExtra("Parameters") && intent.hasExtra("Object") && intent.hasExtra("BillingUnitLabel")) {

                parameters = intent.getStringExtra("Parameters");
                billObject = intent.getStringExtra("Object");
                String billingUnitLabel = intent.getStringExtra("BillingUnitLabel");

                // The label is compared with the literal text "null", and in that case
                // contentLayout is hidden.
                if (!billingUnitLabel.equals("null")) {
                    billingUnitLabelView.setText(billingUnitLabel);
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
            }

            providerView.setText(provider);
            consumerNumberView.setText(consumerNumber);
            billingUnitView.setText(billingUnit);
            consumerNameView.setText(customerName);
            byte[] OperatorImage = intent.getByteArrayExtra("OperatorImage");
            // The operator logo arrives as a byte array and is converted to a Bitmap by
            // AppUtils.bytesToBitmap before it is shown.
            Bitmap bitmap = AppUtils.bytesToBitmap(OperatorImage);
            providerImage.setImageBitmap(bitmap);
            mobileNumberView.setText(customerMobileNumber);

            dueDateView.setText(dueDate);
            secondDueDateView.setText(dueDate);

            BigDecimal billAmountValue;

            // An unparsable or missing bill amount becomes zero, which later leaves the amount
            // field editable. toPlainString avoids exponent notation, e.g. "1.5E+3" parses to 1500
            // and is shown as "1500".
            try {
                billAmountValue = new BigDecimal(billAmount);
            } catch (Exception ee) {
                billAmountValue = BigDecimal.ZERO;
            }

            billAmountView.setText(billAmountValue.toPlainString());
            amountView.setText(billAmountValue.toPlainString());
            amountInput.setText(billAmountValue.toPlainString());

            // compareTo is used rather than equals so that scale is ignored: "0.00" counts as zero
            // and gives a plain Pay button with an editable amount field.
            if (billAmountValue.compareTo(BigDecimal.ZERO) == 0) {
                payButton.setText(getResources().getString(R.string.pay));
            } else {
                // A known bill amount cannot be edited
                amountLayout.setBoxBackgroundColor(ContextCompat.getColor(ElectricityBill.this, R.color.light_gray));
                amountInput.setEnabled(false);
                payButton.setText(getResources().getString(R.string.pay) + " " + getResources().getString(R.string.rupee) + " " + billAmount);
            }
        }

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id view is what makes submitBill send an empty promocode_id after
                // removal.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        // One call applies the click effect to the pay button, the apply-promocode link and the
        // remove icon.
        ViewUtils.applyClickEffect(payButton, applyPromocodeView, removePromocodeIcon);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
