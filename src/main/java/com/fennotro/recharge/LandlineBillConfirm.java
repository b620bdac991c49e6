/*
 * Shows a landline bill for confirmation and submits it to the recharge API. onCreate fills the
 * screen from the launching intent's extras and wires the promocode links. onConfirmClick either
 * opens the PIN screen under request 9874 or submits at once, and a successful PIN result returns
 * through onActivityResult into submitRecharge. A separate path runs onBalance, which stores the
 * wallet balance and starts a gateway status check; its onPgwStatus reply opens a dialog offering
 * wallet or UPI payment. submitRecharge and onPaymentResult both end the activity with RESULT_OK
 * and a Response extra addressed to the Landline screen.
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
import app.recharge.ui.LandlineBalanceCheckListener;
import app.recharge.ui.LandlineBillPayListener;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Implements the UPI, balance and gateway-status callbacks so that each helper created here can
 * report back to this same activity.
 */
public class LandlineBillConfirm extends AppCompatActivity implements UpiPaymentCallback, BalanceListener, PgwStatusListener {

    public ImageView removeIcon, operatorImage;
    public TextView operatorText, stdCodeText, landlineNumberText,amountText, accountNumberText, applyPromocodeText,promocodeIdText, promocodeText,promocodeDescriptionText;
    public LinearLayout accountLayout, promocodeLayout;
    public Button confirmButton;

    /**
     * Copied from intent extras in onCreate and read again by submitRecharge; they keep their
     * default null when any required extra is absent.
     */
    public String operator, stdCode, landlineNumber, operatorId, amount, accountNumber;
    /**
     * Sent as checkToken: "1" once the PIN screen reports success, "0" when PIN validation is
     * switched off in preferences.
     */
    public String pinStatus = "1";
    /**
     * Holds the last balance passed to onBalance, which onPgwStatus puts in the payment dialog;
     * until onBalance runs it reads 0.00.
     */
    public String walletBalance = "0.00";

    @Override
    public void onPgwStatus(Boolean success, Boolean pending, Boolean failed, Boolean isUPIEnabled, Boolean refund, Boolean timeout,String txn_id, String orderid,String amounts, String message){
        // The field is copied first because the TextView declared below reuses the name
        // walletBalance and hides the field for the rest of this method.
        String balance = walletBalance;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LandlineBillConfirm.this);
        LayoutInflater inflater = LayoutInflater.from(LandlineBillConfirm.this);
        View dialogView = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = dialogView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
        TextView walletName = dialogView.findViewById(R.id.tvWallet);
        TextView walletBalance = dialogView.findViewById(R.id.tvWalletBalance);
        // isUPIEnabled from the gateway status decides whether the UPI option is offered; the
        // wallet option's visibility is left as the layout sets it.
        if (isUPIEnabled)
            upiLayout.setVisibility(View.VISIBLE);
        else
            upiLayout.setVisibility(View.GONE);

        String wallet = LandlineBillConfirm.this.getResources().getString(R.string.app_name_wallet);
        // app_name_wallet is used as a format string, and the app name is filled into it to label
        // the wallet option.
        walletName.setText(String.format(wallet, LandlineBillConfirm.this.getResources().getString(com.fennotro.patil_recharge.R.string.app_name)));
        walletBalance.setText(balance);

        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Clears the dialog window's default background so only the inflated payment_menu layout
        // is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.show();

        // Wallet taps go to LandlineBalanceCheckListener, which is given this activity, the open
        // dialog and the balance TextView; UPI taps go to LandlineBillPayListener with the
        // activity and dialog.
        LandlineBalanceCheckListener balanceCheckListener = new LandlineBalanceCheckListener(LandlineBillConfirm.this, alertDialog, walletBalance);
        walletLayout.setOnClickListener(balanceCheckListener);

        LandlineBillPayListener billPayListener = new LandlineBillPayListener(LandlineBillConfirm.this, alertDialog);
        upiLayout.setOnClickListener(billPayListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9874 is the PIN screen opened by onConfirmClick; a Status of false, a missing
        // extra or a cancelled result leaves this screen open without submitting.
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

        setContentView(R.layout.activity_landline_bill_confirm);

        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        stdCodeText = findViewById(R.id.tvSTDCode);
        landlineNumberText = findViewById(R.id.tvLandlineNumber);
        amountText = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        accountLayout  =  findViewById(R.id.linear);
        accountNumberText = findViewById(R.id.tvAccountNumber);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        // Underlines the apply link; the promocode row starts hidden and appears only once
        // SelectPromocode returns a code.
        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All seven extras must be present for any field to be filled; OperatorImage is part of
        // this check but is read separately below.
        if (intent.hasExtra("Operator") && intent.hasExtra("STDCode") && intent.hasExtra("LandlineNumber") && intent.hasExtra("Amount") && intent.hasExtra("AccountNumber")&&intent.hasExtra("OperatorID")&&intent.hasExtra("OperatorImage")) {
            operator = intent.getStringExtra("Operator");
            stdCode = intent.getStringExtra("STDCode");
            landlineNumber = intent.getStringExtra("LandlineNumber");
            amount = intent.getStringExtra("Amount");
            accountNumber = intent.getStringExtra("AccountNumber");
            operatorId = intent.getStringExtra("OperatorID");
        }

        landlineNumberText.setText(landlineNumber);
        amountText.setText(amount);
        operatorText.setText(operator);
        stdCodeText.setText(stdCode);
        accountNumberText.setText(accountNumber);

        // An empty account number hides the account row, and submitRecharge then sends an
        // encrypted empty string under account_number.
        if (accountNumber.equals("")) accountLayout.setVisibility(View.GONE);

        // The operator logo arrives as raw bytes in the OperatorImage extra and
        // AppUtils.bytesToBitmap turns them into the bitmap shown.
        byte[] operatorImg = intent.getByteArrayExtra("OperatorImage");
        operatorImage.setImageBitmap(AppUtils.bytesToBitmap(operatorImg));

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LandlineBillConfirm.this, SelectPromocode.class);
                // SelectPromocode gets the bill amount, the operator id and the fixed service type
                // Landline; its answer comes back as request 1234.
                intent.putExtra("recharge_amount", amount);
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Landline");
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
        // Up navigation acts like the back button, which closes this screen without the Response
        // extra that submitRecharge sets.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onConfirmClick(View v) {
        // PIN entry is required by default and only a stored validate_pin of false in pin_pref
        // skips it. Example: with no key saved EnterPIN opens, while validate_pin=false submits at
        // once with checkToken 0.
        Boolean validatePin = true;

        SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
        if (pref.contains("validate_pin")) {
            validatePin = pref.getBoolean("validate_pin", false);
        }

        if (validatePin) {
            // EnterPIN is started with isRecharge true and ServiceType Landline, and its answer
            // returns through onActivityResult under request 9874.
            Intent intent = new Intent(LandlineBillConfirm.this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Landline");
            startActivityForResult(intent, 9874);
        } else {
            pinStatus = "0";
            submitRecharge(pinStatus);
        }
    }


    @Override
    public void onPaymentResult(String status) {
        // Called through UpiPaymentCallback; hands the payment status to the caller as the
        // Response extra and closes, the same way submitRecharge reports SUBMITTED.
        Intent intent = new Intent(LandlineBillConfirm.this, Landline.class);
        intent.putExtra("Response", status);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void submitRecharge(String checkToken) {
        // Starts as the entered code and is replaced below only when that code is not a number.
        String sentStdCode = stdCode;

        try {
            // A std code that does not parse is sent as 0. One that parses is sent exactly as
            // entered, so leading zeros such as in "022" are kept.
            new BigDecimal(stdCode);
        } catch (Exception e) {
            // BigDecimal.ZERO.toPlainString() is "0", so an empty code, letters or a null code
            // (whose NullPointerException the catch also takes) are all sent as 0.
            sentStdCode = BigDecimal.ZERO.toPlainString();
        }

        HashMap<String, String> params = new HashMap<>();
        // Each value goes through AppUtils.encrypt before entering the request map, including the
        // empty account number and an empty promocode id.
        params.put("landline_std_code", AppUtils.encrypt(sentStdCode));
        params.put("landline_number", AppUtils.encrypt(landlineNumber));
        params.put("landline_operator", AppUtils.encrypt(operatorId));
        params.put("landline_amount", AppUtils.encrypt(amount));
        if(accountNumber.equals(""))
            params.put("account_number", AppUtils.encrypt(""));
        else
            params.put("account_number", AppUtils.encrypt(accountNumber));
        // The promocode id is read back from its hidden TextView and trimmed; it is empty when no
        // code was chosen or the remove icon was used.
        params.put("promocode_id", AppUtils.encrypt(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(checkToken));

        // The caller receives SUBMITTED as soon as sendRequest returns; this method does not read
        // the server's reply itself.
        ApiRequestSender requestSender = new ApiRequestSender(LandlineBillConfirm.this, ApiEndpoints.LANDLINE_RECHARGE, params);
        requestSender.sendRequest();

        Intent intent = new Intent(LandlineBillConfirm.this, Landline.class);
        intent.putExtra("Response", ResponseCode.SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBalance(String balance) {
        // The balance is stored before the status check starts because onPgwStatus reads this
        // field to fill the dialog.
        walletBalance = balance;
        PgwStatusCallback pgwStatusCallback = new PgwStatusCallback(LandlineBillConfirm.this, LandlineBillConfirm.this, ApiEndpoints.PGW_STATUS, new HashMap<>(), LandlineBillConfirm.this, true);
        pgwStatusCallback.start();
    }
}
