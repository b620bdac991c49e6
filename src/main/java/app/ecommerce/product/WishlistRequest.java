/*
 * send encrypts the product id and the action and posts them to the given url. onResponse turns
 * the reply into a success flag and always calls the listener with the same productId and action.
 * The listener can therefore tell which product and which change the result belongs to.
 */
package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseCode;
import app.common.ResponseListener;

import java.util.HashMap;

/**
 * Adds a product to the wishlist or removes it, then tells the listener the result.
 */
public class WishlistRequest implements ResponseListener {

    /**
     * String.valueOf sends the action as "1" for adding and "0" for removing.
     */
    public static final Integer ADD_WISHLIST = 1, REMOVE_WISHLIST = 0;

    public Context context;
    public Activity activity;
    public String url;
    public String productId;
    public WishlistChangeListener listener;
    public Boolean showProgress;
    public Integer action;

    public WishlistRequest(Context context, Activity activity, String url, String productId, WishlistChangeListener listener,
                           Boolean showProgress, Integer action) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.productId = productId;
        this.listener = listener;
        this.showProgress = showProgress;
        this.action = action;
    }

    public void send() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", AppUtils.encrypt(productId));
        params.put("action", AppUtils.encrypt(String.valueOf(action)));
        new ApiRequest(context, activity, url, params, this, showProgress).send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Success only if the body equals the SUCCESS code's string exactly. Any other body, or an
        // error reply, gives false. Unlike the other requests here, the listener is called on
        // error too.
        Boolean status = !error && response.equals(ResponseCode.SUCCESS.toString());
        listener.onWishlistUpdated(status, productId, action);
    }
}
