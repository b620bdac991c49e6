/*
 * Shows a FASTag payment for confirmation. Operator, vehicle number, mobile number, amount and
 * icon come from the extras Fastag sends; the amount stays editable, and a promo code can be
 * picked in SelectPromocode. Confirm requires an amount above zero, then either asks for a PIN in
 * EnterPIN or submits at once when the stored preference turns PIN checks off. submitPayment posts
 * the encrypted order to FASTAG_PAY and finishes with REQUEST_SUBMITTED for Fastag to show.
 * Separately, onBalance stores the balance and starts a gateway status check whose reply opens a
 * wallet/UPI menu, and UPI results return through onPaymentResult.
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

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequestSender;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BalanceListener;
import app.common.ResponseCode;
import app.common.ViewUtils;
import app.ui.text.FormUtils;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;
import app.payment.upi.UpiPaymentCallback;
import app.payment.upi.UpiPaymentHandler;
import app.recharge.ui.FastagBalanceCheckListener;
import app.recharge.ui.FastagPayListener;

import java.util.HashMap;

public class FastagConfirm extends AppCompatActivity implements UpiPaymentCallback, BalanceListener, PgwStatusListener {

    public ImageView operatorImage;
    public EditText amountInput;
    public TextView operatorNameView, vehicleNumberView, mobileNumberView;
    public Button confirmButton;
    /**
     * pinStatus is sent as checkToken: "1" after a PIN is entered, "0" when PIN checks are off.
     * walletBalanceText stays "0.00" until onBalance stores a fetched value, and the payment menu
     * shows it.
     */
    public String operatorId, vehicleNumber, mobileNumber, pinStatus = "1", walletBalanceText = "0.00", operatorName;
    /**
     * promocodeIdView holds the chosen promo id as text. submitPayment reads it, so clearing the
     * view removes the promo from the request.
     */
    public TextView applyPromocodeView, promocodeIdView, promocodeView, promocodeDescriptionView;
    public LinearLayout promocodeLayout;
    public ImageView removePromocodeButton;

    /**
     * Of the gateway flags, only RazorpayActiveUpi changes the menu: the UPI row shows when it is
     * true and is hidden otherwise. The wallet row always shows, with walletBalanceText as its
     * balance.
     */
    @Override
    public void onPgwStatus(Boolean checked, Boolean RazorpayActiveOverall,
                            Boolean RazorpayActiveCards, Boolean RazorpayActiveUpi,
                            Boolean RazorpayActiveNetbanking, Boolean RazorpayActiveWallet,
                            String upi, String droplab, String rzrPayTitle, String ywlTitle) {

        String balance = walletBalanceText;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(FastagConfirm.this);
        final View alertDialog = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = alertDialog.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = alertDialog.findViewById(R.id.upi_layout);
        TextView walletTitle = alertDialog.findViewById(R.id.tvWallet);
        TextView walletBalance = alertDialog.findViewById(R.id.tvWalletBalance);

        if (RazorpayActiveUpi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // The wallet title is the app_name_wallet format string with the app name filled in.
        walletTitle.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(com.fennotro.patil_recharge.R.string.app_name)));
        walletBalance.setText(balance);

        builder.setView(alertDialog);
        AlertDialog ad = builder.create();
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ad.show();

        // Both listeners get the dialog so they can close it; the wallet listener also gets the
        // balance view.
        walletLayout.setOnClickListener(new FastagBalanceCheckListener(this, ad, walletBalance));
        upiLayout.setOnClickListener(new FastagPayListener(this, ad));
    }

    /**
     * 9874 is the EnterPIN result and 1234 the SelectPromocode result. Request code 0 goes to
     * UpiPaymentHandler whatever its result code or data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = data.getBooleanExtra("Status", false);
            // A false or missing Status sends nothing and leaves the screen open, so Confirm can
            // be pressed again.
            if (status) {
                pinStatus = "1";
                submitPayment(pinStatus);
            }

        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            promocodeIdView.setText(promocodeId);
            promocodeView.setText(promocode);
            promocodeDescriptionView.setText(promocodeDescription);

            // Shows the promo row and hides the apply link; the remove button reverses both.
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeView.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            UpiPaymentHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Text that fails to parse leaves 0.0. For example, "abc" or a blank field stays 0.0 and "-5"
     * gives -5.0; both are at or below zero and get the error, while "250" passes. validatePIN
     * starts as true, so a missing "validate_pin" key still asks for a PIN, and only a stored
     * false skips it.
     */
    public void onConfirmClick(View v) {
        Double rechargeAmount = 0.0;
        try {
            rechargeAmount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
        }

        if (rechargeAmount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            SharedPreferences preferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            Boolean validatePIN = true;
            if (preferences.contains("validate_pin")) {
                validatePIN = preferences.getBoolean("validate_pin", false);
            }

            if (validatePIN) {
                Intent intent = new Intent(FastagConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "Fastag");
                startActivityForResult(intent, 9874);
            } else {
                pinStatus = "0";
                submitPayment(pinStatus);
            }
        }
    }

    /**
     * Returns the UPI flow's response to Fastag under the same "Response" extra, where it is
     * matched against ResponseCode strings.
     */
    @Override
    public void onPaymentResult(String response) {
        Intent intent = new Intent(FastagConfirm.this, Fastag.class);
        intent.putExtra("Response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every value is encrypted before it goes into the map except amount, which goes through
     * putTextViewValue. The promo id is whatever text promocodeIdView holds at this moment.
     */
    public final void submitPayment(String checkToken) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("vehicle_registration_number", AppUtils.encrypt(vehicleNumber));
        hashMap.put("operator_id", AppUtils.encrypt(operatorId));
        hashMap.put("customer_mobile_number", AppUtils.encrypt(mobileNumber));
        FormUtils.putTextViewValue(amountInput, hashMap, "amount");
        hashMap.put("promocode_id", AppUtils.encrypt(promocodeIdView.getText().toString().trim()));
        hashMap.put("checkToken", AppUtils.encrypt(checkToken));
        new ApiRequestSender(this, ApiUrls.FASTAG_PAY, hashMap).sendRequest();

        // Reports the request as submitted without waiting for the server reply.
        Intent intent = new Intent(FastagConfirm.this, Fastag.class);
        intent.putExtra("Response", ResponseCode.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The balance is stored first, so the menu that onPgwStatus builds later shows it. The gateway
     * status check sends an empty map with a progress indicator.
     */
    @Override
    public void onBalance(String balance) {
        walletBalanceText = balance;
        Boolean showProgress = true;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        PgwStatusCallback checker = new PgwStatusCallback(this, FastagConfirm.this, ApiUrls.PGW_STATUS, hashMap, this, showProgress);
        checker.start();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag_confirm);

        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorNameView = findViewById(R.id.tvOperator);
        vehicleNumberView = findViewById(R.id.tvVehicleRegistrationNumber);
        mobileNumberView = findViewById(R.id.tvCustomerMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);
        applyPromocodeView = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdView = findViewById(R.id.tvPromocodeID);
        promocodeView = findViewById(R.id.tvPromocode);
        removePromocodeButton = findViewById(R.id.ivRemove);
        promocodeDescriptionView = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent data = getIntent();
        // Fields are filled only when all six extras are present. If any one is missing, the views
        // keep their layout text and operatorId, vehicleNumber and mobileNumber stay null.
        if (data.hasExtra("Operator") && data.hasExtra("VehicleRegistrationNumber") && data.hasExtra("Amount") && data.hasExtra("OperatorID") && data.hasExtra("OperatorImage") && data.hasExtra("CustomerMobileNumber")) {
            operatorName = data.getStringExtra("Operator");
            vehicleNumber = data.getStringExtra("VehicleRegistrationNumber");
            String amount = data.getStringExtra("Amount");
            operatorId = data.getStringExtra("OperatorID");
            mobileNumber = data.getStringExtra("CustomerMobileNumber");

            vehicleNumberView.setText(vehicleNumber);
            mobileNumberView.setText(mobileNumber);
            amountInput.setText(amount);
            operatorNameView.setText(operatorName);
            // The icon arrives as bytes and is turned back into a bitmap with bytesToBitmap.
            byte[] operatorBitmap = data.getByteArrayExtra("OperatorImage");
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(operatorBitmap));
        }

        applyPromocodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FastagConfirm.this, SelectPromocode.class);
                // The picker gets the amount as typed at the moment of the tap, along with the
                // operator id and the service type.
                FormUtils.putTextViewExtra(amountInput, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "Fastag");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id view matters because submitPayment reads it; after removal, no
                // chosen promo id is sent.
                promocodeIdView.setText("");
                promocodeView.setText("");
                promocodeDescriptionView.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeView, removePromocodeButton);
    }

    /**
     * Up navigation acts like back and closes this screen before the superclass handler runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
