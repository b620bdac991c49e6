/*
 * Shows the gas bill chosen in Gas, lets the user attach or remove a promocode, and submits the
 * payment to ApiEndpoints.GAS_BILL_PAYMENT. onConfirmClick uses the pin_pref preferences to decide
 * whether EnterPIN must approve first; both paths end in submitRecharge, which sends the encrypted
 * fields and returns REQUEST_SUBMITTED to the caller. The promocode picked in SelectPromocode is
 * held in promocodeIdText and read only at submit time. A separate path runs through onBalance,
 * which stores the wallet balance and starts a PgwStatusCallback whose onPgwStatus opens a payment
 * method menu, and onPaymentResult passes a payment outcome back to the caller.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;
import app.payment.upi.UpiPaymentCallback;
import app.payment.upi.UpiPaymentHandler;
import app.common.ApiEndpoints;
import app.common.ApiRequestSender;
import app.common.AppUtils;
import app.common.BalanceListener;
import app.common.ResponseCode;
import app.common.ViewUtils;
import app.recharge.ui.GasBalanceCheckListener;
import app.recharge.ui.GasPayListener;

import java.util.HashMap;

public class GasBillConfirm extends AppCompatActivity implements UpiPaymentCallback, BalanceListener, PgwStatusListener {

    public TextView customerIdText, operatorText, amountText, applyPromocodeText, promocodeText, promocodeIdText, promocodeDescriptionText;
    public LinearLayout promocodeLayout;
    public Button confirmButton;
    /**
     * pinStatus is sent as checkToken: "1" after EnterPIN reports success, "0" when PIN checks are
     * turned off. walletBalance stays "0.00" until onBalance stores a value.
     */
    public String pinStatus = "1", customerNumber, rechargeAmount, operatorName, operatorId, walletBalance = "0.00";
    public ImageView operatorImage, removePromocodeIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_bill_confirm);
        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        customerIdText = findViewById(R.id.tvCustomerID);
        amountText = findViewById(R.id.tvAmount);
        confirmButton = findViewById(R.id.btnConfirm);
        operatorImage = findViewById(R.id.ivOperator);

        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();

        // The bill fields are read only when all five extras are present; if any is missing, they
        // stay null.
        if (intent.hasExtra("Operator") && intent.hasExtra("CustomerID") &&
                intent.hasExtra("Amount") && intent.hasExtra("OperatorID") &&
                intent.hasExtra("OperatorImage")) {
            operatorName = intent.getStringExtra("Operator");
            customerNumber = intent.getStringExtra("CustomerID");
            rechargeAmount = intent.getStringExtra("Amount");
            operatorId = intent.getStringExtra("OperatorID");
        }

        customerIdText.setText(customerNumber);
        amountText.setText(rechargeAmount);
        operatorText.setText(operatorName);

        // Displays the operator image passed by the calling activity
        byte[] bytes = intent.getByteArrayExtra("OperatorImage");
        Bitmap img = AppUtils.bytesToBitmap(bytes);
        operatorImage.setImageBitmap(img);

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1234 marks the SelectPromocode reply in onActivityResult; the
                // amount, operator id and service type go along with it.
                Intent intent = new Intent(GasBillConfirm.this, SelectPromocode.class);
                intent.putExtra("recharge_amount", rechargeAmount);
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", "GAS");
                startActivityForResult(intent, 1234);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id text is what drops the promocode from the payment, because
                // submitRecharge reads promocodeIdText.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromocodeText, removePromocodeIcon);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the EnterPIN reply: only a true Status submits, and a false or missing Status
        // leaves the screen open for another try.
        if(requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = data.getBooleanExtra("Status", false);
            if(status) {
                pinStatus = "1";
                submitRecharge(pinStatus);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // A newly picked promocode overwrites any earlier one, and the apply link is swapped
            // for the promocode box.
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String promocodeDescription = data.getStringExtra("description");

            promocodeIdText.setText(promocodeId);
            promocodeText.setText(promocode);
            promocodeDescriptionText.setText(promocodeDescription);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            UpiPaymentHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirmClick(View v) {
        Boolean validatePin;

        // With no validate_pin key stored, a PIN is required by default; a stored false skips
        // EnterPIN and submits at once with pinStatus "0".
        SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);

        if (pref.contains("validate_pin")) {
            validatePin = pref.getBoolean("validate_pin", false);
        } else {
            validatePin = true;
        }

        if (validatePin) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "GAS");
            startActivityForResult(intent, 9874);
        } else {
            pinStatus = "0";
            submitRecharge(pinStatus);
        }
    }

    /**
     * Returns a payment outcome under the Response key that Gas reads in its PAYMENT branch, then
     * closes this screen.
     */
    @Override
    public void onPaymentResult(String paymentResult) {
        Intent intent = new Intent(GasBillConfirm.this, Gas.class);
        intent.putExtra("Response", paymentResult);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    public final void submitRecharge(String pinStatus) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gas_number", AppUtils.encrypt(customerNumber));
        params.put("gas_operator", AppUtils.encrypt(operatorId));
        params.put("gas_amount", AppUtils.encrypt(rechargeAmount));
        // Sends whatever promocodeIdText shows, which is blank after the promocode is removed.
        params.put("promocode_id", AppUtils.encrypt(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(pinStatus));

        new ApiRequestSender(this, ApiEndpoints.GAS_BILL_PAYMENT, params).sendRequest();

        // The result is set right after sendRequest is called, so this path always returns
        // REQUEST_SUBMITTED to Gas; this activity does not read the payment endpoint's answer.
        Intent intent = new Intent(this, Gas.class);
        intent.putExtra("Response", ResponseCode.REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stores the balance before asking for the gateway status, because onPgwStatus shows
     * walletBalance in its menu.
     */
    @Override
    public void onBalance(String walletBalance) {
        this.walletBalance = walletBalance;

        PgwStatusCallback callback = new PgwStatusCallback(this, this, ApiEndpoints.PGW_STATUS, new HashMap<>(), this, true);
        callback.start();
    }

    /**
     * Builds the payment method dialog: the UPI option appears only when upiEnabled is true, and
     * the wallet row shows the app name and the balance stored by onBalance.
     */
    @Override
    public void onPgwStatus(Boolean walletEnabled, Boolean bankTransferEnabled, Boolean cardEnabled, Boolean upiEnabled, Boolean paytmEnabled, Boolean razorpayEnabled, String paytmTokenURL, String callback, String razorpaySecretKey, String razorpayKeyID) {
        String balance = walletBalance;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        if (upiEnabled) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        // R.string.app_name_wallet is used as a format string whose placeholder receives the app
        // name.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(com.fennotro.patil_recharge.R.string.app_name)));
        tvWalletBalance.setText(balance);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent background lets the payment_menu layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        // Both option listeners receive the dialog, and the wallet listener also receives the
        // balance view.
        walletLayout.setOnClickListener(new GasBalanceCheckListener(this, dialog, tvWalletBalance));
        upiLayout.setOnClickListener(new GasPayListener(this, dialog));
    }
}
