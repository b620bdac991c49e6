package app.ecommerce.product;

import android.app.Activity;
import android.content.Context;

import com.fennotro.patil_recharge.R;

import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.shop.ui.CartListener;
import app.ui.text.FormUtils;

import java.util.HashMap;

/**
 * Handles the reply to removing a cart line: on success the cart is reloaded, otherwise a message
 * is shown and the cart stays as it is.
 */
public class CartItemRemoveListener implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public CartListener listener;

    public CartItemRemoveListener(Context context, Activity activity, String url, HashMap<String, String> params, CartListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On an error reply nothing happens here: no reload and no message.
        if (!error) {
            // The whole reply must equal the success code as text. Any other body shows the
            // generic error and leaves the cart unreloaded.
            if (response.equals(ResponseCode.SUCCESS.toString())) {
                listener.loadCart();
            } else {
                FormUtils.showMessage(context, R.string.something_went_wrong, context, MessageType.ERROR);
            }
        }
    }
}
