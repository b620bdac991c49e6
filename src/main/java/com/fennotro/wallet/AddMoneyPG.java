/*
 * Adds money to the user's wallet through a Razorpay checkout. On creation it requests the minimum
 * fund-request amount. On pay it checks the typed amount and creates a payment order.
 * onOrderCreated then requests the available payment modes, startWalletPayment opens checkout for
 * the amount in paise, and a successful payment's order id, payment id and signature are posted to
 * the add-money endpoint. requestState is the shared state that decides how onResponse reads a
 * reply: onCreate sets it to fetchLimitState and submitPaymentDetails sets it to addMoneyState
 * just before the final post.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.payment.callback.AddMoneyListener;
import app.payment.callback.NetbankingCallback;
import app.payment.callback.OrderPaymentCallback;
import app.payment.callback.OrderPaymentListener;
import app.payment.callback.PaymentConstants;
import app.payment.callback.RazorpayCheckout;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyPG extends AppCompatActivity implements ResponseListener, OrderPaymentListener, PaymentResultWithDataListener, AddMoneyListener {

    public TextView lockLimitText, noteText;
    public LinearLayout maxLimitLayout;
    public Button payButton;
    public EditText amountInput;
    /**
     * fundLockLimit holds the minimum amount as a plain number string taken from the limit reply.
     * It stays empty until that reply is parsed, and onPayAmountClick then parses it as a minimum
     * of 0.
     */
    public String fundLockLimit = "", lockAmountText = "";

    /**
     * Tags which request the next onResponse belongs to. Apart from the initial 0 it is only ever
     * set to the two final values below, and a reply arriving while it is 0 matches neither branch
     * of onResponse.
     */
    public Integer requestState = 0;
    public final Integer fetchLimitState = 7;
    public final Integer addMoneyState = 1;

    /**
     * Order id received in onOrderCreated, sent back as payment_id when the finished payment is
     * submitted.
     */
    public String paymentId = "";
    /**
     * Set from the optional isDMT intent extra; when true the add-money post also carries
     * fund_request_type 2.
     */
    public Boolean isDmt = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_p_g);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Preloads the Razorpay checkout so it is ready before the user reaches payment.
        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        lockLimitText = findViewById(R.id.text1);
        noteText = findViewById(com.fennotro.patil_recharge.R.id.text2);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        maxLimitLayout.setVisibility(View.GONE);

        requestState = fetchLimitState;
        HashMap<String, String> hashMap = new HashMap<>();
        // The limit request names this activity as its listener, so its reply lands in onResponse
        // while requestState is fetchLimitState.
        ApiRequest apiRequest = new ApiRequest(AddMoneyPG.this, this, ApiEndpoints.GET_FUND_REQUEST_LOCK, hashMap, this, true);
        apiRequest.send();

        ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
    }

    /**
     * Checks the typed amount against the fetched minimum and, if it passes, creates a payment
     * order. Text that does not parse counts as 0 and is rejected. With a minimum of 100, entering
     * 50 shows inst_1 with 100, while 100 or more passes.
     */
    public void onPayAmountClick(View v) {
        // get amount
        String amount = amountInput.getText().toString().trim();
        Double requestedAmount, lockLimit, lockAmount;
        // parse requested amount
        try {
            requestedAmount = Double.parseDouble(amount);
        } catch (Exception e) {
            requestedAmount = 0.0;
        }
        // parse lock limit
        try {
            lockLimit = Double.parseDouble(fundLockLimit);
        } catch (Exception e) {
            lockLimit = 0.0;
        }
        // parse lock amount
        try {
            lockAmount = Double.parseDouble(lockAmountText);
        } catch (Exception e) {
            lockAmount = 0.0;
        }

        Boolean isValidated = true;
        if (requestedAmount.compareTo(0.0) <= 0) {
            isValidated = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (requestedAmount.compareTo(lockLimit) < 0) {
            isValidated = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundLockLimit));
            amountInput.requestFocus();
        }
        if (isValidated) {
            HashMap<String, String> hashMap = new HashMap<>();
            // The trimmed text the user typed is sent, not the parsed double, and each value goes
            // through AppUtils.encrypt.
            hashMap.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            hashMap.put("txn_type", AppUtils.encrypt(PaymentConstants.ONE.toString()));
            OrderPaymentCallback callback = new OrderPaymentCallback(AddMoneyPG.this, this, ApiEndpoints.CREATE_PAYMENT_ORDER, hashMap, this, true);
            callback.start();
        }
    }

    @Override
    public void onOrderCreated(String referenceId, String id, String amount) {
        paymentId = id;
        HashMap<String, String> hashMap = new HashMap<>();
        NetbankingCallback callback = new NetbankingCallback(AddMoneyPG.this, this, ApiEndpoints.GET_PAYMENT_MODES, hashMap, this, true, referenceId);
        ApiRequest apiRequest = new ApiRequest(AddMoneyPG.this, this, ApiEndpoints.GET_PAYMENT_MODES, hashMap, callback, true);
        apiRequest.send();
    }

    /**
     * Converts the typed rupee amount to paise for checkout: 150.5 becomes 15050 and 100 becomes
     * 10000. toPlainString prevents the 1E+4 form that stripTrailingZeros alone would print. Text
     * that does not parse becomes 0. The amount, order id and the four mode flags are passed to
     * RazorpayCheckout, and fetchKey is then called on it.
     */
    public void startWalletPayment(Boolean showNetbanking, Boolean showCard, Boolean showUPI, Boolean showWallet, String orderId) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        String requestedAmount = amount.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();

        RazorpayCheckout checkout = new RazorpayCheckout(this, this, requestedAmount, orderId, "Add to Wallet", showNetbanking, showCard, showUPI, showWallet);
        checkout.fetchKey();
    }

    public final void submitPaymentDetails(String razorpay_order_id, String razorpay_payment_id, String razorpay_signature) {
        // requestState is switched first so the reply is read by the add-money branch of
        // onResponse. The amount is read again from the input field at this point.
        requestState = addMoneyState;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
        hashMap.put("razorpay_order_id", AppUtils.encrypt(razorpay_order_id));
        hashMap.put("razorpay_payment_id", AppUtils.encrypt(razorpay_payment_id));
        hashMap.put("razorpay_signature", AppUtils.encrypt(razorpay_signature));
        hashMap.put("payment_id", AppUtils.encrypt(paymentId));
        if (isDmt)
            hashMap.put("fund_request_type", AppUtils.encrypt("2"));

        ApiRequest apiRequest = new ApiRequest(AddMoneyPG.this, this, ApiEndpoints.ADD_MONEY_PG, hashMap, this, true);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (requestState.compareTo(fetchLimitState) == 0) {
            // response of min fund limit request
            try {
                JSONObject mainObject = new JSONObject(response);
                BigDecimal max = BigDecimal.ZERO;
                try {
                    // A missing or non-numeric fund_request_lock leaves the minimum at 0.
                    // stripTrailingZeros turns 500.00 into 500 for display and later parsing.
                    max = new BigDecimal(mainObject.getString("fund_request_lock"));
                } catch (Exception e) {}
                fundLockLimit = max.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even if parsing failed, showing whatever fundLockLimit held before, which
            // starts out empty.
            lockLimitText.setText(getResources().getString(R.string.inst_1, fundLockLimit));
        } else if (requestState.compareTo(addMoneyState) == 0) {
            // response of add money request
            try {
                JSONObject mainObject = new JSONObject(response);
                String status = mainObject.getString("status");
                // Status 1 closes the screen with RESULT_OK. Any other status shows the server's
                // message and keeps the screen open.
                if(status.equals("1")) {
                    AppUtils.showToast(AddMoneyPG.this, MessageType.SUCCESS, getResources().getString(R.string.amount_added_successfully));
                    this.setResult(RESULT_OK);
                    finish();
                } else {
                    String message = mainObject.getString("message");
                    AppUtils.showToast(AddMoneyPG.this, MessageType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        String message = getResources().getString(R.string.error) + ": ";
        if (i == com.razorpay.Checkout.NETWORK_ERROR) {
            message += getResources().getString(R.string.network_error);
        } else if (i == com.razorpay.Checkout.INVALID_OPTIONS) {
            message += getResources().getString(R.string.invalid_options);
        } else if (i == com.razorpay.Checkout.PAYMENT_CANCELED) {
            message += getResources().getString(R.string.payment_cancelled);
        } else if (i == com.razorpay.Checkout.TLS_ERROR) {
            message += getResources().getString(R.string.tls_error);
        }
        AppUtils.showToast(AddMoneyPG.this, MessageType.ERROR, message);
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // Forwards the checkout's order id, payment id and signature to submitPaymentDetails. If
        // an exception is thrown here it is only printed, and nothing is submitted.
        try {
            submitPaymentDetails(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
