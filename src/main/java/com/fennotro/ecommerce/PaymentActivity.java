/*
 * Lets the user pay for a cart by wallet, online checkout or cash on delivery, then submits the
 * order to the server. onCreate reads the cart, charges, total and address from the launching
 * intent. It then starts a balance fetch and a gateway status check, whose callbacks update the
 * wallet label and show or hide the online option. The wallet and cash choices call placeOrder
 * directly. The online choice first creates a payment order, opens checkout in onOrderCreated, and
 * calls placeOrder from onPaymentSuccess with the gateway's signed result. onResponse handles the
 * server's reply to placeOrder.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.patil_recharge.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;

import app.ecommerce.product.ActionCodes;
import app.ecommerce.product.ActionKinds;
import app.ecommerce.product.Address;
import app.ecommerce.product.CartItem2;

import app.payment.callback.OrderPaymentCallback;
import app.payment.callback.OrderPaymentListener;
import app.payment.callback.PgwStatusCallback;
import app.payment.callback.PgwStatusListener;
import app.payment.callback.RazorpayCheckout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for every async helper it starts, so their results come back through the
 * overridden callbacks below.
 */
public class PaymentActivity extends AppCompatActivity implements OrderPaymentListener,
        PaymentResultWithDataListener, BalanceListener, ResponseListener,
        PgwStatusListener {
    public RadioButton walletRadio, onlineRadio, codRadio;
    public TextView totalAmountText;
    public RoundRectView orderNowView;
    /**
     * Stays null unless the launching intent carried all four extras; placeOrder and its tax
     * branch dereference it.
     */
    public Address address = null;
    public ArrayList<CartItem2> cartList = new ArrayList<>();
    /**
     * Kept as strings as received from the intent; each use parses them into BigDecimal with a
     * zero fallback.
     */
    public String orderTotal = "0", deliveryCharges = "0";
    /**
     * Holds "0" until onBalance runs, so a wallet order placed before the fetch returns is refused
     * unless the parsed order total is zero or less.
     */
    public String walletBalance = "0";
    /**
     * Set only by onOrderCreated; it keeps the last value from an online attempt and is sent,
     * possibly empty, with every order.
     */
    public String paymentId = "";


    /**
     * Every parameter value is encrypted one by one before sending. The per-item pricing and tax
     * lines are added to the JSON list, while the summed product amount and discount travel as
     * separate fields. The server's reply arrives in onResponse.
     */
    public final void placeOrder(String order_type, String payment_type, String razorpay_payment_details) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_type", AppUtils.encrypt(order_type));
        params.put("payment_type", AppUtils.encrypt(payment_type));
        params.put("total_amount", AppUtils.encrypt(orderTotal));
        params.put("delivery_charges", AppUtils.encrypt(deliveryCharges));
        // Empty for wallet and cash orders; for online orders it holds the JSON built in
        // onPaymentSuccess.
        params.put("razorpay_payment_details", AppUtils.encrypt(razorpay_payment_details));
        params.put("name", AppUtils.encrypt(address.name));
        params.put("mobile_number", AppUtils.encrypt(address.mobileNumber));
        params.put("address", AppUtils.encrypt(address.address));
        params.put("city", AppUtils.encrypt(address.taluka));
        params.put("district", AppUtils.encrypt(address.district));
        params.put("state", AppUtils.encrypt(address.state));
        params.put("pincode", AppUtils.encrypt(address.pincode));
        params.put("payment_id", AppUtils.encrypt(paymentId));

        BigDecimal total_product_amount = BigDecimal.ZERO;
        BigDecimal total_discount = BigDecimal.ZERO;
        JSONArray order_details_list = new JSONArray();

        // If any step throws, the remaining items are skipped and the stack trace printed. The
        // request still goes out with the items and totals gathered so far.
        try {
            int i;
            for(i = 0; i < cartList.size(); i++) {
                CartItem2 item = cartList.get(i);
                JSONObject obj = new JSONObject();
                obj.put("product_details_id", item.productDetailsId);
                obj.put("quantity", item.quantity);
                obj.put("unit_price", item.unitPrice);
                obj.put("discount_rate", item.discount);
                // Each value is parsed on its own, so one unparseable field becomes zero without
                // affecting the others.
                BigDecimal unit_price, discount_rate, quantity;
                try {
                    unit_price = new BigDecimal(item.unitPrice);
                } catch (Exception e) {
                    unit_price = BigDecimal.ZERO;
                }
                try {
                    discount_rate = new BigDecimal(item.discount);
                } catch (Exception e) {
                    discount_rate = BigDecimal.ZERO;
                }
                try {
                    quantity = new BigDecimal(item.quantity);
                } catch (Exception e) {
                    quantity = BigDecimal.ZERO;
                }
                // The amount before discount uses the original unit price, so the difference with
                // total_amount below is the discount for the whole line.
                BigDecimal amount = unit_price.multiply(quantity);
                // Discount is a percentage taken off the unit price, and the result is rounded to
                // a whole unit. For example, a unit price of 199 with a 5 percent discount gives
                // 199 - 9.95 = 189.05, rounded to 189. At quantity 2 the amount is 398, the total
                // is 378 and the discount is 20.
                if(discount_rate.compareTo(BigDecimal.ZERO) == 1) {
                    unit_price = unit_price.subtract(discount_rate.multiply(unit_price).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
                }
                BigDecimal total_amount = unit_price.multiply(quantity);
                // Zero when there is no positive discount, since both products then use the same
                // unit price.
                BigDecimal discount_amount = amount.subtract(total_amount);
                total_discount = total_discount.add(discount_amount);
                total_product_amount = total_product_amount.add(total_amount);
                BigDecimal igst_amount = BigDecimal.ZERO;
                BigDecimal cgst_amount = BigDecimal.ZERO;
                BigDecimal sgst_amount = BigDecimal.ZERO;
                // Only the rates of the branch taken are copied from the item; the others are sent
                // as "0".
                String cgst_rate = "0";
                String sgst_rate = "0";
                String igst_rate = "0";
                // Within Maharashtra the tax is split into CGST and SGST, elsewhere IGST applies
                if(address.state.equalsIgnoreCase("Maharashtra")) {
                    cgst_rate = item.cgstRate;
                    sgst_rate = item.sgstRate;
                    BigDecimal cgst_rate_val, sgst_rate_val;
                    try {
                        cgst_rate_val = new BigDecimal(item.cgstRate);
                    } catch (Exception e) {
                        cgst_rate_val = BigDecimal.ZERO;
                    }
                    try {
                        sgst_rate_val = new BigDecimal(item.sgstRate);
                    } catch (Exception e) {
                        sgst_rate_val = BigDecimal.ZERO;
                    }
                    // Treats total_amount as tax-inclusive and backs out the pre-tax base. For a
                    // line of 450 with 9 percent CGST and 9 percent SGST, 45000 / 118 = 381.355,
                    // rounded to 381.36. Each tax is then 9 × 381.36 / 100 = 34.3224, rounded to
                    // 34.32.
                    BigDecimal base_amount = total_amount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(cgst_rate_val).add(sgst_rate_val), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
                    if(cgst_rate_val.compareTo(BigDecimal.ZERO) == 1) {
                        cgst_amount = cgst_rate_val.multiply(base_amount).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                    if(sgst_rate_val.compareTo(BigDecimal.ZERO) == 1) {
                        sgst_amount = sgst_rate_val.multiply(base_amount).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                } else {
                    igst_rate = item.igstRate;
                    BigDecimal igst_rate_val;
                    try {
                        igst_rate_val = new BigDecimal(item.igstRate);
                    } catch (Exception e) {
                        igst_rate_val = BigDecimal.ZERO;
                    }
                    // Same inclusive back-calculation with a single rate. For 450 at 18 percent
                    // IGST, the base is 381.36 and the tax is 68.64.
                    BigDecimal base_amount = total_amount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(igst_rate_val), 2, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
                    if(igst_rate_val.compareTo(BigDecimal.ZERO) == 1) {
                        igst_amount = igst_rate_val.multiply(base_amount).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
                    }
                }
                // Trailing zeros are stripped here only, so 20.00 is sent as "20". The tax amounts
                // keep their two decimal places.
                obj.put("discount_amount", discount_amount.stripTrailingZeros().toPlainString());
                obj.put("cgst_rate", cgst_rate);
                obj.put("sgst_rate", sgst_rate);
                obj.put("igst_rate", igst_rate);
                obj.put("igst_amount", igst_amount.toPlainString());
                obj.put("cgst_amount", cgst_amount.toPlainString());
                obj.put("sgst_amount", sgst_amount.toPlainString());
                obj.put("total_amount", total_amount.toPlainString());
                order_details_list.put(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("total_product_amount", AppUtils.encrypt(total_product_amount.toPlainString()));
        params.put("total_discount", AppUtils.encrypt(total_discount.toPlainString()));
        params.put("order_details_list", AppUtils.encrypt(order_details_list.toString()));

        // The last argument is assumed to be this activity as the response listener. The reply is
        // delivered to onResponse.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.PLACE_ORDER, params, this, true);
        apiRequest.send();
    }

    @Override
    public void onPgwStatus(Boolean netBanking, Boolean card, Boolean online, Boolean upi, Boolean wallet, Boolean cod, String api_key, String name, String email, String mobile_number) {
        if(online) {
            onlineRadio.setVisibility(View.VISIBLE);
        } else {
            onlineRadio.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        if(!error) {
            // On success the result is returned to the caller as RESULT_OK and the screen closes.
            // The other codes only show an error toast and leave the user here to retry.
            if (response.equals(ResponseCode.responseCode34.toString())) {
                Intent intent = new Intent(this, BillingInformation.class);
                setResult(RESULT_OK, intent);
                finish();
            } else if (response.equals(ResponseCode.responseCode35.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR_TOAST, getResources().getString(R.string.failed_to_place_order));
            } else if(response.equals(ResponseCode.responseCode80.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR_TOAST, getResources().getString(R.string.insufficient_balance_in_wallet));
            } else if(response.equals(ResponseCode.responseCode81.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR_TOAST, getResources().getString(R.string.razorpay_api_details_empty));
            } else if(response.equals(ResponseCode.responseCode82.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR_TOAST, getResources().getString(R.string.payment_verification_failed));
            } else if(response.equals(ResponseCode.responseCode79.toString())) {
                AppUtils.showToast(this, UiStyles.ERROR_TOAST, getResources().getString(R.string.payment_mode_not_found));
            }
        }
    }

    @Override
    public void onBalance(String balance) {
        // Stored raw for the wallet check in the order click handler, and shown in the wallet
        // option's label.
        walletBalance = balance;
        walletRadio.setText(getResources().getString(R.string.wallet) + " (" + getResources().getString(R.string.rupee) + balance + ")");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().setTitle(R.string.payment);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        walletRadio = findViewById(R.id.rbWallet);
        onlineRadio = findViewById(R.id.rbOnline);
        codRadio = findViewById(R.id.rbCOD);
        totalAmountText = findViewById(R.id.tvTotalAmount);
        orderNowView = findViewById(R.id.orderNowView);
        Intent intent = getIntent();
        // All four extras must be present; otherwise the defaults stay in place and address
        // remains null.
        if(intent.hasExtra("CartList") && intent.hasExtra("DeliveryCharges") && intent.hasExtra("OrderTotal") && intent.hasExtra("Address")) {
            cartList = (ArrayList<CartItem2>) intent.getSerializableExtra("CartList");
            deliveryCharges = intent.getStringExtra("DeliveryCharges");
            orderTotal = intent.getStringExtra("OrderTotal");
            address = (Address) intent.getSerializableExtra("Address");
            totalAmountText.setText(orderTotal);
        }
        orderNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radio buttons are checked in order, so only the first checked option acts.
                // If none is checked, the click does nothing.
                if(walletRadio.isChecked()) {
                    BigDecimal mWalletBalance = BigDecimal.ZERO;
                    BigDecimal mOrderTotal = BigDecimal.ZERO;
                    try {
                        // An unparseable balance or total is left at zero.
                        mWalletBalance = new BigDecimal(walletBalance);
                    } catch (Exception e) {}
                    try {
                        mOrderTotal = new BigDecimal(orderTotal);
                    } catch (Exception e) {}
                    // An equal balance is enough; only a balance strictly below the order total is
                    // refused.
                    if(mWalletBalance.compareTo(mOrderTotal) < 0) {
                        AppUtils.showToast(PaymentActivity.this, UiStyles.ERROR_TOAST, getResources().getString(R.string.your_wallet_balance_is_low));
                        return;
                    }
                    placeOrder(ActionCodes.CODE_ONE.toString(),
                            ActionKinds.KIND_SECONDARY.toString(),
                            "");
                } else if(onlineRadio.isChecked()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("amount", AppUtils.encrypt(orderTotal));
                    // Creating the payment order on the server comes before checkout. Its result
                    // arrives in onOrderCreated.
                    OrderPaymentCallback orderPaymentCallback = new OrderPaymentCallback(PaymentActivity.this, PaymentActivity.this, ApiUrls.CREATE_PAYMENT_ORDER, params, PaymentActivity.this, true);
                    orderPaymentCallback.start();
                } else if(codRadio.isChecked()) {
                    placeOrder(ActionCodes.CODE_TWO.toString(),
                            ActionKinds.KIND_TERTIARY.toString(),
                            "");
                }
            }
        });
        new BalanceFetcher(this, this, this, true).fetch();
        // Hidden until onPgwStatus reports that the online method is enabled.
        onlineRadio.setVisibility(View.GONE);
        // Sends an empty parameter map; the response drives onPgwStatus.
        new PgwStatusCallback(this, this, ApiUrls.PGW_STATUS, new HashMap<>(), this, true).start();
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        String message = getResources().getString(R.string.error) + ": ";
        if(i == Checkout.NETWORK_ERROR) {
            message += getResources().getString(R.string.network_error);
        } else if (i == Checkout.INVALID_OPTIONS) {
            message += getResources().getString(R.string.invalid_options);
        } else if (i == Checkout.TLS_ERROR) {
            message += getResources().getString(R.string.tls_error);
        } else if (i == Checkout.PAYMENT_CANCELED) {
            message += getResources().getString(R.string.payment_cancelled);
        }
        AppUtils.showToast(this, UiStyles.ERROR_TOAST, message);
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            String razorpay_order_id = paymentData.getOrderId();
            String razorpay_payment_id = paymentData.getPaymentId();
            String razorpay_signature = paymentData.getSignature();
            JSONObject obj = new JSONObject();
            obj.put("razorpay_order_id", razorpay_order_id);
            obj.put("razorpay_payment_id", razorpay_payment_id);
            obj.put("razorpay_signature", razorpay_signature);
            placeOrder(ActionCodes.CODE_ONE.toString(),
                    ActionKinds.KIND_PRIMARY.toString(),
                    obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Delegates up-navigation to the back behaviour, which closes this screen without setting
        // a result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onOrderCreated(String order_id, String payment_id, String signature) {
        paymentId = payment_id;
        // This local shadows the field, so the field is read explicitly through this.orderTotal.
        BigDecimal orderTotal = BigDecimal.ZERO;
        try {
            orderTotal = new BigDecimal(this.orderTotal);
        } catch (Exception e) {}
        // Amount passed to checkout in the smallest currency unit
        String price = orderTotal.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();
        RazorpayCheckout razorpayCheckout = new RazorpayCheckout(this, this, price, order_id, "Add to Wallet", true, true, true, true);
        // Checkout opens after the key is fetched; its outcome returns through onPaymentSuccess or
        // onPaymentError.
        razorpayCheckout.fetchKey();
    }
}
