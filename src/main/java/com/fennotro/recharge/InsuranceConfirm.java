/*
 * Confirms an insurance premium before payment, using intent extras for the policy and a promocode
 * picked through SelectPromocode. Confirm first fetches the wallet balance (onBalance), then the
 * payment-gateway status (onPgwStatus), then opens a menu with the wallet and, when UPI is
 * enabled, a UPI option whose click listeners continue the payment. A wallet payment goes through
 * submitInsurance, which detours through EnterPIN when checkToken is "1"; onActivityResult calls
 * it again after a successful PIN. Results return to the caller as a "Response" string: a
 * submitted code for wallet requests, or the UPI result through onPaymentResult.
 */
package com.fennotro.recharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import app.common.ApiEndpoints;
import app.common.ApiRequestSender;
import app.common.AppUtils;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.ResponseCode;
import app.common.ViewUtils;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;
import app.payment.upi.UpiPaymentCallback;
import app.payment.upi.UpiPaymentHandler;
import app.recharge.ui.InsuranceBalanceCheckListener;
import app.recharge.ui.InsurancePayListener;

import java.util.HashMap;

/**
 * Confirms an insurance premium: shows the policy, lets a promocode be applied, then offers the
 * wallet or UPI. A wallet payment asks for the PIN when PIN validation is on and is submitted
 * with checkToken; the result is reported back to Insurance as a "Response" code.
 */
public class InsuranceConfirm extends AppCompatActivity implements UpiPaymentCallback, BalanceListener, PgwStatusListener {

    public TextView operatorText, policyIdText, birthDateText, amountText, applyPromocodeText, promocodeText, promocodeIdText, promocodeDescriptionText;
    public LinearLayout promocodeLayout;
    public ImageView operatorImage, removePromocodeIcon;
    public Button confirmButton;

    /**
     * walletBalance starts at "0.00" and is replaced on each onBalance call, before the payment
     * menu is built.
     */
    public String operatorName, policyId, birthDate, amount, operatorId, walletBalance = "0.00";
    /**
     * "1" when the PIN is checked before paying, "0" when PIN validation is turned off in
     * settings; sent to the server as checkToken.
     */
    public String checkToken = "1";
    /**
     * Set once EnterPIN reports success; from then on submitInsurance skips the PIN screen for the
     * rest of this activity's life.
     */
    public Boolean isPinVerified = false;

    /**
     * Request codes that tell the PIN and promocode results apart in onActivityResult.
     */
    private static final int PIN = 9874;
    private static final int PROMOCODE = 1234;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_confirm);
        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorText = findViewById(R.id.tvOperator);
        policyIdText = findViewById(R.id.tvPolicyID);
        birthDateText = findViewById(R.id.tvBirthDate);
        amountText = findViewById(R.id.tvAmount);
        operatorImage = findViewById(R.id.ivOperator);
        confirmButton = findViewById(R.id.btnConfirm);
        applyPromocodeText = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeIdText = findViewById(R.id.tvPromocodeID);
        promocodeText = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescriptionText = findViewById(R.id.tvPromocodeDescription);

        applyPromocodeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Hidden until a promocode is chosen; this layout and the apply link are shown one at a
        // time.
        promocodeLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        operatorName = intent.getStringExtra("Operator");
        policyId = intent.getStringExtra("PolicyID");
        birthDate = intent.getStringExtra("BirthDate");
        amount = intent.getStringExtra("Amount");
        operatorId = intent.getStringExtra("OperatorID");

        operatorText.setText(operatorName);
        policyIdText.setText(policyId);
        birthDateText.setText(birthDate);
        amountText.setText(amount);
        // The operator icon arrives as a byte array in the intent and is decoded back into a
        // bitmap here.
        operatorImage.setImageBitmap(AppUtils.bytesToBitmap(intent.getByteArrayExtra("OperatorImage")));

        // With no stored setting the PIN is required, as on the other confirm screens.
        SharedPreferences pref = getSharedPreferences("pin_pref", MODE_PRIVATE);
        // A stored false gives "0", which lets submitInsurance send the request without the PIN
        // screen.
        checkToken = pref.getBoolean("validate_pin", true) ? "1" : "0";

        applyPromocodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent promoIntent = new Intent(InsuranceConfirm.this, SelectPromocode.class);
                // The promocode screen gets the amount, operator and service type; its choice
                // comes back under the PROMOCODE request code.
                promoIntent.putExtra("recharge_amount", amount);
                promoIntent.putExtra("operator_id", operatorId);
                promoIntent.putExtra("service_type", "Insurance");
                startActivityForResult(promoIntent, PROMOCODE);
            }
        });

        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the id view matters because submitInsurance reads the promocode id from
                // it, so after removal an empty id is sent.
                promocodeIdText.setText("");
                promocodeText.setText("");
                promocodeDescriptionText.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocodeText.setVisibility(View.VISIBLE);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wallet balance comes first, then the payment options that show it.
                new BalanceFetcher(InsuranceConfirm.this, InsuranceConfirm.this, InsuranceConfirm.this, true).fetch();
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
        // A cancelled or failed PIN leaves isPinVerified false and sends nothing; the user can
        // press Confirm again.
        if (requestCode == PIN && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("Status", false)) {
                isPinVerified = true;
                submitInsurance(checkToken);
            }
        } else if (requestCode == PROMOCODE && resultCode == RESULT_OK && data != null) {
            promocodeIdText.setText(data.getStringExtra("promocode_id"));
            promocodeText.setText(data.getStringExtra("promocode"));
            promocodeDescriptionText.setText(data.getStringExtra("description"));
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocodeText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            UpiPaymentHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Pays the premium from the wallet. With PIN validation on, the PIN screen is shown first and
     * the payment goes out when it reports success.
     */
    public void submitInsurance(String checkToken) {
        // Two passes when checkToken is "1": the first starts EnterPIN and returns, and after PIN
        // success onActivityResult sets isPinVerified and calls back in to reach the request
        // below. With "0" the request goes out on the first call.
        if (checkToken.equals("1") && !isPinVerified) {
            Intent intent = new Intent(this, EnterPIN.class);
            intent.putExtra("isRecharge", true);
            intent.putExtra("ServiceType", "Insurance");
            startActivityForResult(intent, PIN);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Every value is passed through AppUtils.encrypt before sending.
        params.put("number", AppUtils.encrypt(policyId));
        // Service type 8 and circle 25 are the insurance values, as in the UPI request.
        params.put("service_type", AppUtils.encrypt(String.valueOf(8)));
        params.put("operator_id", AppUtils.encrypt(operatorId));
        params.put("circle_id", AppUtils.encrypt(String.valueOf(25)));
        params.put("amount", AppUtils.encrypt(amount));
        params.put("optional1", AppUtils.encrypt(birthDate));
        // Read from the id view, so this is "" when no code was chosen or the chosen code was
        // removed.
        params.put("promocode_id", AppUtils.encrypt(promocodeIdText.getText().toString().trim()));
        params.put("checkToken", AppUtils.encrypt(checkToken));

        // The result arrives later by push; the caller is told the request was submitted.
        new ApiRequestSender(this, ApiEndpoints.RECHARGE, params).sendRequest();

        Intent intent = new Intent(this, Insurance.class);
        // The server reply is not awaited; the caller only learns that the request was submitted.
        intent.putExtra("Response", ResponseCode.PAYMENT_REQUEST_SUBMITTED.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPaymentResult(String paymentResult) {
        // The UPI result code is forwarded unchanged for the caller to interpret.
        Intent intent = new Intent(this, Insurance.class);
        intent.putExtra("Response", paymentResult);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBalance(String walletBalance) {
        this.walletBalance = walletBalance;
        // Chained after the balance so the menu can show the fresh figure; the gateway status
        // reply arrives in onPgwStatus.
        new PgwStatusCallback(this, this, ApiEndpoints.PGW_STATUS, new HashMap<>(), this, true).start();
    }

    @Override
    public void onPgwStatus(Boolean upi, Boolean upiApps, Boolean pgwStatus, Boolean iciciBank, Boolean collectPay, Boolean qrStatus, String upiMessage, String upiAppMessage, String pgwMessage, String iciciBankMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        TextView tvWallet = view.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = view.findViewById(R.id.tvWalletBalance);

        // Only the upi flag is used by this menu; the other status flags and messages are ignored
        // here.
        upiLayout.setVisibility(upi ? View.VISIBLE : View.GONE);
        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(walletBalance);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent background, so the layout's rounded views show without the dialog's own
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        // Both listeners receive the dialog so they can close it once an option is chosen.
        walletLayout.setOnClickListener(new InsuranceBalanceCheckListener(this, dialog, tvWalletBalance));
        upiLayout.setOnClickListener(new InsurancePayListener(this, dialog));
    }
}
