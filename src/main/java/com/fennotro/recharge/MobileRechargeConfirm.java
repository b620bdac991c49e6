/*
 * Confirms a prepaid or postpaid mobile recharge and submits it to the recharge API. onCreate
 * fills the screen from intent extras, locking the amount for prepaid and leaving it editable for
 * postpaid, where a positive bill amount is prefilled. onConfirmClick rejects an amount not above
 * zero, then opens the PIN screen under request 9874 or submits directly, and a successful PIN
 * result reaches submitRecharge through onActivityResult. onBalance stores the wallet balance and
 * starts a gateway status check whose onPgwStatus reply shows the wallet/UPI payment dialog.
 * submitRecharge and onPaymentResult finish with RESULT_OK and a Response extra addressed to
 * MobileActivity.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.payment.upi.UpiPaymentCallback;
import app.payment.upi.UpiPaymentHandler;
import app.common.AppUtils;
import app.common.ApiRequestSender;
import app.common.ResponseCode;
import app.common.BalanceListener;
import app.common.ApiEndpoints;
import app.common.ViewUtils;
import app.recharge.ui.BalanceCheckClickListener;
import app.recharge.ui.RechargeSubmitClickListener;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;

import app.ui.text.FormUtils;

import java.util.HashMap;

/**
 * Implements the UPI, balance and gateway-status callbacks so the helpers it creates report back
 * to this activity.
 */
public class MobileRechargeConfirm extends AppCompatActivity implements UpiPaymentCallback, BalanceListener, PgwStatusListener {


    public ImageView operatorImage, removeIcon;
    public TextView operatorCircleText, mobileNumberText, planText, applyPromocodeText, promocodeIdText, promocodeText, promocodeDescriptionText, nameText, dueDateText, billAmountText;
    public EditText amountInput;
    public LinearLayout postpaidLayout, promocodeLayout, planLayout;
    public Button confirmButton;

    /**
     * Filled from intent extras in onCreate. mobileNumber and the three id fields are what
     * submitRecharge sends; operator and circle are only shown, and serviceType picks the layout
     * and goes to SelectPromocode.
     */
    public String mobileNumber, operator, circle, serviceType, operatorId, circleId, serviceTypeId;
    public Boolean enabled = true;
    /**
     * Becomes checkToken: "1" after a successful PIN entry, "0" when pin_pref turns validation
     * off.
     */
    public String pinStatus = "1";
    /**
     * Last balance given to onBalance and shown in the payment dialog; it reads 0.00 until
     * onBalance runs.
     */
    public String walletBalance = "0.00";

    @Override
    public void onPgwStatus(Boolean success, Boolean pending, Boolean failed, Boolean isUPIEnabled, Boolean refund, Boolean timeout,String txn_id, String orderid,String amounts, String message){
        // Copied before the TextView below reuses the name walletBalance and hides this field for
        // the rest of the method.
        String balance = walletBalance;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MobileRechargeConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(MobileRechargeConfirm.this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        TextView walletName = dialogView.findViewById(R.id.tvWallet);
        TextView walletBalance = dialogView.findViewById(R.id.tvWalletBalance);
        // The gateway's isUPIEnabled flag alone decides whether the UPI option is shown.
        if (isUPIEnabled)
            upiLayout.setVisibility(View.VISIBLE);
        else
            upiLayout.setVisibility(View.GONE);

        String wallet = MobileRechargeConfirm.this.getResources().getString(R.string.app_name_wallet);
        walletName.setText(String.format(wallet, MobileRechargeConfirm.this.getResources().getString(com.fennotro.patil_recharge.R.string.app_name)));
        walletBalance.setText(balance);

        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Drops the default window background so only the inflated payment_menu layout is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        // Wallet taps go to BalanceCheckClickListener with the activity, the open dialog and the
        // balance view; UPI taps go to RechargeSubmitClickListener with the activity and dialog.
        BalanceCheckClickListener balanceCheckClickListener = new BalanceCheckClickListener(MobileRechargeConfirm.this, alertDialog, walletBalance);
        walletLayout.setOnClickListener(balanceCheckClickListener);

        RechargeSubmitClickListener submitClickListener = new RechargeSubmitClickListener(MobileRechargeConfirm.this, alertDialog);
        upiLayout.setOnClickListener(submitClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 9874 is the PIN screen; only an OK result whose Status extra is true submits,
        // anything else leaves the screen as it is.
        if (requestCode == 9874 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean status = data.getBooleanExtra("Status", false);

                if (status) {
                    pinStatus = "1";
                    submitRecharge(pinStatus);
                }
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (data != null) {
                String promocodeID = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String description = data.getStringExtra("description");

                promocodeIdText.setText(promocodeID);
                promocodeText.setText(promocode);
                promocodeDescriptionText.setText(description);

                promocodeLayout.setVisibility(View.VISIBLE);
                applyPromocodeText.setVisibility(View.GONE);
            }
        } else if(requestCode == 0) {
            // result of the UPI payment app
            UpiPaymentHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_recharge_confirm);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImage = findViewById(R.id.ivOperator);
        removeIcon = findViewById(R.id.ivRemove);
        operatorCircleText = findViewById(R.id.tvOperatorCircle);
        mobileNumberText = findViewById(R.id.tvMobileNumber);
        planText = findViewById(R.id.tvPlan);
        amountInput = findViewById(R.id.txtAmount);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);
        promocodeLayout = findViewById(R.id.promocode_layout);
        confirmButton = findViewById(R.id.btnConfirm);
        postpaidLayout = findViewById(R.id.postpaidLayout);
        planLayout = findViewById(R.id.planLayout);
        nameText = findViewById(R.id.tvName);
        dueDateText = findViewById(R.id.tvDueDate);
        billAmountText = findViewById(R.id.tvBillAmount);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);
        postpaidLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All ten extras must be present; otherwise none of these fields is set, the amount input
        // keeps its layout text and the postpaid row stays hidden.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("ServiceType") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID") && intent.hasExtra("ServiceTypeID") && intent.hasExtra("OperatorImage") && intent.hasExtra("Plan")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            operator = intent.getStringExtra("Operator");
            circle = intent.getStringExtra("Circle");
            String amount = intent.getStringExtra("Amount");
            serviceType = intent.getStringExtra("ServiceType");
            operatorId = intent.getStringExtra("OperatorID");
            circleId = intent.getStringExtra("CircleID");
            serviceTypeId = intent.getStringExtra("ServiceTypeID");
            byte[] operatorImg = intent.getByteArrayExtra("OperatorImage");
            String plan = intent.getStringExtra("Plan");
            
            planText.setText(plan);
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(operatorImg));

            // Prepaid shows the chosen plan and disables the amount input so the Amount extra
            // cannot be edited; postpaid hides the plan and lets the user type. Any other service
            // type leaves both as the layout sets them.
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);

                planLayout.setVisibility(View.VISIBLE);
                amountInput.setEnabled(false);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);

                planLayout.setVisibility(View.GONE);
                amountInput.setEnabled(true);
            }

            amountInput.setText(amount);

            // The postpaid bill row appears only when DueDate, BillAmount and Name are all present
            // as well.
            if (serviceType.equals("Postpaid-Mobile") && intent.hasExtra("DueDate") && intent.hasExtra("BillAmount") && intent.hasExtra("Name")) {
                String dueDate = intent.getStringExtra("DueDate");
                String billAmount = intent.getStringExtra("BillAmount");
                String name = intent.getStringExtra("Name");

                postpaidLayout.setVisibility(View.VISIBLE);
                nameText.setText(name);
                dueDateText.setText(dueDate);
                billAmountText.setText(billAmount);

                Double dBillAmount;

                // A BillAmount that does not parse counts as 0.00. Example: "450.50" replaces the
                // Amount extra in the input with 450.50, while "0" or text that is not a number
                // keeps the Amount extra.
                try {
                    dBillAmount = Double.parseDouble(billAmount);
                } catch (Exception e) {
                    dBillAmount = 0.00;
                }

                if (dBillAmount > 0) {
                    amountInput.setText(billAmount);
                }
            }
        }

        mobileNumberText.setText(mobileNumber);
        
        // FormUtils.appendAndSetText receives the "operator, " prefix and the circle and sets
        // operatorCircleText from them.
        FormUtils.appendAndSetText(new StringBuilder().append(operator).append(", "), circle, operatorCircleText);

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileRechargeConfirm.this, SelectPromocode.class);
                // FormUtils.putTextViewExtra is handed amountInput when the link is tapped, so
                // recharge_amount reflects the input at that moment rather than the original
                // Amount extra.
                FormUtils.putTextViewExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceType);
                startActivityForResult(intent, 1234);
            }
        });

        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the id text matters because submitRecharge reads promocodeIdText, so
                // after removal an empty promocode id is sent.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removeIcon);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button and closes the screen without a Response
        // extra.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onConfirmClick(View v) {
        Double dAmount;
        try {
            // Blank or non-numeric input parses to 0.00 and is rejected like 0 or a negative.
            // Example: "" or "-10" set the field error and focus it, while "199" goes on to the
            // PIN check.
            dAmount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            dAmount = 0.00;
        }

        if (dAmount.compareTo(0.00) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            // PIN entry is required unless pin_pref holds validate_pin set to false; a missing key
            // keeps the default of true.
            Boolean validatePin = true;

            SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (pref.contains("validate_pin")) {
                validatePin = pref.getBoolean("validate_pin", false);
            }

            if (validatePin) {
                // EnterPIN is started with isRecharge true and ServiceType Mobile; its answer
                // returns under request 9874.
                Intent intent = new Intent(MobileRechargeConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Mobile");
                startActivityForResult(intent, 9874);
            } else {
                // With PIN validation off the recharge is submitted at once and checkToken 0
                // records that no PIN was entered.
                pinStatus = "0";
                submitRecharge(pinStatus);
            }
        }
    }

    @Override
    public void onPaymentResult(String responseCode) {
        // Called through UpiPaymentCallback; passes the response code back as the Response extra
        // and closes, like the end of submitRecharge.
        Intent intent = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        intent.putExtra("Response", responseCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void submitRecharge(String checkToken) {
        HashMap<String, String> params = new HashMap<>();
        // The ids taken from the extras are sent, not the display names shown on screen.
        params.put("mobile_service_type", AppUtils.encrypt(serviceTypeId));
        params.put("mobile", AppUtils.encrypt(mobileNumber));
        params.put("mobile_operator", AppUtils.encrypt(operatorId));
        params.put("circle", AppUtils.encrypt(circleId));
        // The amount is taken from the input through FormUtils.putTextViewValue rather than an
        // encrypt call here, so a postpaid user's edited amount is what gets sent.
        FormUtils.putTextViewValue(amountInput, params, "amount");
        // Read back from the hidden promocode id view and trimmed; empty when no code was chosen
        // or it was removed.
        params.put("promocode_id", AppUtils.encrypt(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(checkToken));

        // The caller receives SUBMITTED as soon as sendRequest returns; the server's reply is not
        // read in this method.
        ApiRequestSender requestSender = new ApiRequestSender(MobileRechargeConfirm.this, ApiEndpoints.MOBILE_RECHARGE, params);
        requestSender.sendRequest();

        Intent intent = new Intent(MobileRechargeConfirm.this, MobileActivity.class);
        intent.putExtra("Response", ResponseCode.SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBalance(String balance) {
        // Stored before the status check starts because onPgwStatus reads this field to show the
        // balance in the dialog.
        walletBalance = balance;
        PgwStatusCallback pgwStatusCallback = new PgwStatusCallback(MobileRechargeConfirm.this, MobileRechargeConfirm.this, ApiEndpoints.PGW_STATUS, new HashMap<>(), MobileRechargeConfirm.this, true);
        pgwStatusCallback.start();
    }
}
