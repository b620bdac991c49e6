/*
 * Opens the Razorpay checkout screen for adding money to the wallet, in two steps. fetchKey()
 * requests the gateway key from the server, with a RazorpayKeyCallback wired back to this object.
 * That callback then calls openCheckout() with the key. openCheckout() builds the checkout options
 * from the stored amount, order id and method flags, plus the signed-in user's details, and opens
 * the checkout over the stored activity.
 */
package app.payment.callback;

import android.app.Activity;
import android.content.Context;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import com.fennotro.patil_recharge.R;
import com.razorpay.Checkout;

import java.util.HashMap;

import org.json.JSONObject;

public class RazorpayCheckout {
    public Context context;
    public Activity activity;
    public Boolean upi;
    public Boolean card;
    public Boolean netBanking;
    public Boolean wallet;
    public String amount;
    public String orderId;

    public RazorpayCheckout(Context context, Activity activity, String amount, String orderId, String reference_id, Boolean pgw_netbanking, Boolean pgw_card, Boolean pgw_upi, Boolean pgw_wallet) {
        this.context = context;
        this.activity = activity;
        this.amount = amount;
        this.orderId = orderId;
        this.netBanking = pgw_netbanking;
        this.card = pgw_card;
        this.upi = pgw_upi;
        this.wallet = pgw_wallet;
    }

    public void fetchKey() {
        HashMap<String, String> params = new HashMap<>();
        // The callback gets this instance as its listener, so a successful key response leads
        // straight to openCheckout.
        RazorpayKeyCallback keyCallback = new RazorpayKeyCallback(context, activity, ApiEndpoints.RAZORPAY_KEY, params, this, Boolean.TRUE);
        new ApiRequest(context, activity, ApiEndpoints.RAZORPAY_KEY, params, keyCallback, Boolean.TRUE).send();
    }

    public void openCheckout(String key) {
        Checkout checkout = new Checkout();
        checkout.setKeyID(key);
        checkout.setImage(R.drawable.logo);

        try {
            JSONObject options = new JSONObject();
            options.put("name", context.getResources().getString(R.string.app_name));
            options.put("description", "Add to Wallet");
            options.put("currency", "INR");
            options.put("amount", amount);
            options.put("order_id", orderId);

            JSONObject prefill = new JSONObject();
            prefill.put("name", AppUtils.userSession.firstName + " " + AppUtils.userSession.lastName);
            prefill.put("email", AppUtils.userSession.email);
            prefill.put("contact", AppUtils.userSession.mobile);
            options.put("prefill", prefill);

            JSONObject theme = new JSONObject();
            theme.put("color", context.getResources().getString(R.string.theme_color));
            options.put("theme", theme);

            // Email and contact are prefilled from the user session and marked read-only, so the
            // user cannot change them in the checkout.
            JSONObject readonly = new JSONObject();
            readonly.put("email", true);
            readonly.put("contact", true);
            options.put("readonly", readonly);

            // Each payment method is shown or hidden according to the flags given to the
            // constructor.
            JSONObject method = new JSONObject();
            method.put("netbanking", netBanking);
            method.put("card", card);
            method.put("upi", upi);
            method.put("wallet", wallet);
            options.put("method", method);

            JSONObject config = new JSONObject();
            JSONObject display = new JSONObject();
            String language = AppUtils.getLanguageCode(context);
            // The app's language code is passed as the display language, except that "mr" is sent
            // as "mar".
            if (language.equals("mr"))
                language = "mar";
            display.put("language", language);
            config.put("display", display);
            options.put("config", config);

            options.put("send_sms_hash",true);

            checkout.open(activity, options);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(context, MessageType.ERROR, e.getMessage());
        }
    }

}
