package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.ResponseListener;

import java.util.HashMap;

/**
 * Sets the cart quantity of one product variant. The listener is told the result with the
 * product ids and the quantity sent, so it can update the row or reload the cart.
 */
public class CartUpdateRequest implements ResponseListener {

    /**
     * Sent as the action code. A quantity goes with every action, including remove.
     */
    public static final Integer ACTION_ADD = 1, ACTION_INCREMENT = 2, ACTION_DECREMENT = 3, ACTION_REMOVE = 4;

    public Context context;
    public Activity activity;
    public String url;
    public String productId;
    public String productDetailsId;
    public String quantity;
    public CartUpdateListener listener;
    public Boolean showProgress;
    public Integer action;

    public CartUpdateRequest(Context context, Activity activity, String url, String productId, String productDetailsId, String quantity,
                             CartUpdateListener listener, Boolean showProgress, Integer action) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.productId = productId;
        this.productDetailsId = productDetailsId;
        this.quantity = quantity;
        this.listener = listener;
        this.showProgress = showProgress;
        this.action = action;
    }

    public void send() {
        HashMap<String, String> params = new HashMap<>();
        // Each value is encrypted separately. The action is turned into text first.
        params.put("product_id", AppUtils.encrypt(productId));
        params.put("product_details_id", AppUtils.encrypt(productDetailsId));
        params.put("quantity", AppUtils.encrypt(quantity));
        params.put("action", AppUtils.encrypt(String.valueOf(action)));
        // This object is the listener, so the reply comes back to onResponse below.
        new ApiRequest(context, activity, url, params, this, showProgress).send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Only the success code counts; an error or any other code reports a failure.
        Boolean status = !error && response.equals(ResponseCode.SUCCESS.toString());
        // On failure quantity is still the value sent, so the listener must not take it as the
        // cart's current state.
        listener.onVariantUpdated(status, productId, productDetailsId, quantity);
    }
}
