/*
 * Shows a DTH customer's details passed in by the caller, lets the user edit the amount and attach
 * a promocode, and submits the recharge. onPayClick checks the amount, then either opens EnterPIN
 * under request code 9874 or goes straight to recharge. A successful PIN result in
 * onActivityResult also leads to recharge. The promocode picker returns through request code 1234
 * and fills the hidden promocode views that recharge later reads. On a separate path, onBalance
 * stores walletBalance and starts a payment-gateway status request, and onPgwStatus shows a
 * payment menu with that balance. Both recharge and onPaymentResult end the screen with RESULT_OK
 * and an Intent carrying "Response" and "Amount".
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.patil_recharge.R;

import app.recharge.ui.DTHBalanceCheckListener;
import app.recharge.ui.DTHPayListener;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;
import app.payment.upi.UpiPaymentCallback;
import app.payment.upi.UpiPaymentHandler;
import app.common.ApiRequestSender;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BalanceListener;
import app.common.ResponseCode;
import app.common.ViewUtils;
import app.ui.text.FormUtils;

import java.util.HashMap;

public class DTHCustomerInfo extends AppCompatActivity implements UpiPaymentCallback, BalanceListener, PgwStatusListener {

    /**
     * The three promocode text views hold the chosen code's ID, text and description, but recharge
     * reads only tvPromocodeID.
     */
    public TextView tvCustomerNumber, tvCustomerName, tvBalance, tvPlanName, tvPlanAmount, tvOperator, tvDueDate, tvLastRechargeDate, tvLastRecharge, tvApplyPromocode, tvPromocodeID, tvPromocode, tvPromocodeDescription;
    public EditText txtAmount;
    public ImageView ivOperator, ivRemove;
    public LinearLayout promocodeLayout, layout2;
    public Button btnPay;
    /**
     * checkTokenValue is "1" after a passed PIN check and "0" when PIN validation is off.
     * walletBalance starts at "0.00" and is replaced in onBalance. operatorId is set only when
     * onCreate finds all required extras, and stays null otherwise.
     */
    public String checkTokenValue = "1", walletBalance = "0.00", operator, operatorId;

    @Override
    public void onPgwStatus(Boolean wallet, Boolean bankDeposit, Boolean instantPayment, Boolean upi, Boolean poolingVA, Boolean savedCards, String instantPaymentModes, String walletId, String rpKey, String rpSecret) {
        // Reads the balance that onBalance stored just before it started the status request.
        String wallet_balance = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewInflated = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);
        RoundRectView btnWallet = viewInflated.findViewById(R.id.wallet_layout);
        RoundRectView btnUPI = viewInflated.findViewById(R.id.upi_layout);
        TextView tvWallet = viewInflated.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = viewInflated.findViewById(R.id.tvWalletBalance);

        // The UPI option appears only when the gateway reports UPI as enabled, while the wallet
        // option's visibility is left as the layout sets it.
        if (upi) {
            btnUPI.setVisibility(View.VISIBLE);
        } else {
            btnUPI.setVisibility(View.GONE);
        }

        // Builds the wallet label by formatting R.string.app_name into the app_name_wallet string.
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(com.fennotro.patil_recharge.R.string.app_name)));
        tvWalletBalance.setText(wallet_balance);

        builder.setView(viewInflated);
        AlertDialog b = builder.create();
        // A transparent window background lets the layout's RoundRectView shapes form the visible
        // dialog. The window exists once create has run, which is why getWindow is called after
        // it.
        b.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        b.show();

        // Both click listeners receive the dialog b, and the wallet listener also gets
        // tvWalletBalance, the balance view inside this dialog.
        btnWallet.setOnClickListener(new DTHBalanceCheckListener(this, b, tvWalletBalance));
        btnUPI.setOnClickListener(new DTHPayListener(this, b));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the request code onPayClick uses for EnterPIN. Only a RESULT_OK reply with a
        // true "Status" extra submits, and a missing extra counts as false. checkTokenValue is set
        // to "1" to mark that the PIN was checked.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean Status = data.getBooleanExtra("Status", false);
            if (Status) {
                checkTokenValue = "1";
                recharge(checkTokenValue);
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (data != null) {
                String promocode_id = data.getStringExtra("promocode_id");
                String promocode = data.getStringExtra("promocode");
                String description = data.getStringExtra("description");
                tvPromocodeID.setText(promocode_id);
                tvPromocode.setText(promocode);
                tvPromocodeDescription.setText(description);
                promocodeLayout.setVisibility(View.VISIBLE);
                tvApplyPromocode.setVisibility(View.GONE);
            }
        } else if (requestCode == 0) {
            UpiPaymentHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPayClick(View view) {
        // Empty or non-numeric text leaves amount at 0.0, so "" or "abc" is rejected below just
        // like "0" or "-50".
        Double amount = 0.0;
        try {
            amount = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception ignored) {
        }

        if (amount.compareTo(0.0) <= 0) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            // PIN validation is on unless the preference turns it off
            SharedPreferences pinPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            Boolean validatePin = pinPreferences.contains("validate_pin") ? pinPreferences.getBoolean("validate_pin", false) : Boolean.TRUE;
            if (validatePin) {
                // EnterPIN is told this is a DTH recharge. Its result comes back to
                // onActivityResult under 9874, and on this path the recharge is sent only from
                // there.
                Intent intent = new Intent(this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "DTH");
                startActivityForResult(intent, 9874);
            } else {
                // Without the PIN step the recharge is sent at once with checkToken "0".
                checkTokenValue = "0";
                recharge(checkTokenValue);
            }
        }
    }

    @Override
    public void onPaymentResult(String Response) {
        // Passes the payment Response straight back to the caller as RESULT_OK data, together with
        // the current amount text.
        Intent data = new Intent(this, DTHActivity.class);
        data.putExtra("Response", Response);
        FormUtils.putTextViewExtra(txtAmount, data, "Amount");
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Sends the recharge and then finishes right away with RECHARGE_SUBMITTED, without waiting for the
     * server reply. The caller gets that code and the amount, not the server's answer.
     */
    public final void recharge(String checkToken) {
        // Request fields are built from the screen. FormUtils takes the number and amount from
        // their views, and the other fields are passed through AppUtils.encrypt.
        HashMap<String, String> params = new HashMap<>();
        FormUtils.putTextViewValue(tvCustomerNumber, params, "dth_number");
        params.put("dth_operator", AppUtils.encrypt(operatorId));
        // The circle is the fixed value 25 for every DTH recharge.
        params.put("dth_circle", AppUtils.encrypt(String.valueOf(25)));
        FormUtils.putTextViewValue(txtAmount, params, "dth_amount");
        // After ivRemove the ID view holds empty text, and that text is still sent as
        // promocode_id.
        params.put("promocode_id", AppUtils.encrypt(tvPromocodeID.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(checkToken));
        new ApiRequestSender(this, ApiUrls.dthRecharge, params).sendRequest();

        Intent data = new Intent(this, DTHActivity.class);
        data.putExtra("Response", ResponseCode.RECHARGE_SUBMITTED.toString());
        FormUtils.putTextViewExtra(txtAmount, data, "Amount");
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBalance(String balance) {
        // walletBalance is saved before the status request starts because onPgwStatus reads it to
        // show the balance in the payment menu.
        walletBalance = balance;
        HashMap<String, String> mapData = new HashMap<>();
        // The status request carries an empty parameter map.
        PgwStatusCallback task = new PgwStatusCallback(this, this, ApiUrls.pgwStatus, mapData, this, Boolean.TRUE);
        task.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_info);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvCustomerNumber = findViewById(R.id.tvCustomerNumber);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvBalance = findViewById(R.id.tvBalance);
        tvPlanName = findViewById(R.id.tvPlanName);
        tvPlanAmount = findViewById(R.id.tvPlanAmount);
        tvOperator = findViewById(R.id.tvOperator);
        txtAmount = findViewById(R.id.txtAmount);
        ivOperator = findViewById(R.id.ivOperator);
        btnPay = findViewById(R.id.btnPay);
        tvDueDate = findViewById(R.id.tvDueDate);
        tvLastRechargeDate = findViewById(R.id.tvLastRechargeDate);
        tvLastRecharge = findViewById(R.id.tvLastRecharge);
        tvApplyPromocode = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        tvPromocodeID = findViewById(R.id.tvPromocodeID);
        tvPromocode = findViewById(R.id.tvPromocode);
        ivRemove = findViewById(R.id.ivRemove);
        tvPromocodeDescription = findViewById(R.id.tvPromocodeDescription);
        LinearLayout amount_layout = findViewById(R.id.amount_layout), layout = findViewById(R.id.layout);
        layout2 = findViewById(R.id.layout2);

        tvApplyPromocode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The promocode block starts hidden and is shown only after a promocode result arrives.
        promocodeLayout.setVisibility(View.GONE);

        Intent data = getIntent();
        // All five extras must be present for any field to be filled. If one is missing, the views
        // keep their layout defaults and operator and operatorId remain null.
        if (data.hasExtra("CustomerNumber") && data.hasExtra("Amount") && data.hasExtra("Operator") && data.hasExtra("OperatorID") && data.hasExtra("OperatorImage")) {
            String CustomerNumber = data.getStringExtra("CustomerNumber");
            String Amount = data.getStringExtra("Amount");
            operator = data.getStringExtra("Operator");
            operatorId = data.getStringExtra("OperatorID");
            tvCustomerNumber.setText(CustomerNumber);
            tvOperator.setText(operator);
            txtAmount.setText(Amount);
            // The operator logo arrives as a byte array and AppUtils.bytesToBitmap turns it into a
            // Bitmap.
            byte[] OperatorImage = data.getByteArrayExtra("OperatorImage");
            Bitmap OperatorBitmapImage = AppUtils.bytesToBitmap(OperatorImage);
            ivOperator.setImageBitmap(OperatorBitmapImage);
            // The customer details form a second, all-or-nothing group: they are shown only when
            // all seven of these extras are present.
            if (data.hasExtra("CustomerName") && data.hasExtra("CustomerPlanName") && data.hasExtra("CustomerPlanAmount") && data.hasExtra("CustomerBalance") && data.hasExtra("NextDueDate") && data.hasExtra("LastRechargeDate") && data.hasExtra("LastRecharge")) {
                String CustomerName = data.getStringExtra("CustomerName");
                String CustomerPlanName = data.getStringExtra("CustomerPlanName");
                String CustomerPlanAmount = data.getStringExtra("CustomerPlanAmount");
                String CustomerBalance = data.getStringExtra("CustomerBalance");
                String NextDueDate = data.getStringExtra("NextDueDate");
                String LastRechargeDate = data.getStringExtra("LastRechargeDate");
                String LastRecharge = data.getStringExtra("LastRecharge");

                tvCustomerName.setText(CustomerName);
                tvPlanName.setText(CustomerPlanName);
                tvPlanAmount.setText(CustomerPlanAmount);
                tvBalance.setText(CustomerBalance);
                tvDueDate.setText(NextDueDate);
                tvLastRechargeDate.setText(LastRechargeDate);
                tvLastRecharge.setText(LastRecharge);
            }
        }

        tvApplyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SelectPromocode receives the current amount, the operator ID and the service
                // type, and its choice comes back through onActivityResult with code 1234.
                Intent promocodeIntent = new Intent(DTHCustomerInfo.this, SelectPromocode.class);
                FormUtils.putTextViewExtra(txtAmount, promocodeIntent, "recharge_amount");
                promocodeIntent.putExtra("operator_id", operatorId);
                promocodeIntent.putExtra("service_type", "DTH");
                startActivityForResult(promocodeIntent, 1234);
            }
        });

        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the ID matters because recharge sends tvPromocodeID's text as
                // promocode_id.
                tvPromocodeID.setText("");
                tvPromocode.setText("");
                tvPromocodeDescription.setText("");
                promocodeLayout.setVisibility(View.GONE);
                tvApplyPromocode.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(btnPay, tvApplyPromocode, ivRemove);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is handled as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
