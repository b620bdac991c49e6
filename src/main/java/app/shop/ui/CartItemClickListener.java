/*
 * Removes a cart line when its view is clicked. It reads the product-details id shown in a
 * TextView, encrypts it and sends it to the cart-remove endpoint, with CartItemRemoveListener
 * handling the reply.
 */
package app.shop.ui;

import android.view.View;
import android.widget.TextView;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;

import app.ecommerce.product.CartItemRemoveListener;

import com.fennotro.ecommerce.CartActivity;

import java.util.HashMap;

public class CartItemClickListener implements View.OnClickListener {

    private final TextView productDetailsIdView;
    private final CartActivity activity;

    public CartItemClickListener(CartActivity activity, TextView productDetailsIdView) {

        this.activity = activity;
        this.productDetailsIdView = productDetailsIdView;
    }

    @Override
    public void onClick(View v) {

        HashMap<String, String> jsonParams = new HashMap<>();
        // The id is read from the view at click time and trimmed, so surrounding whitespace never
        // reaches the request.
        jsonParams.put("product_details_id", AppUtils.encrypt(productDetailsIdView.getText().toString().trim()));

        // The same endpoint and parameter map go to both the request and its response listener,
        // and the activity fills several of the context and callback roles.
        new ApiRequest(activity, activity, ApiEndpoints.CART_REMOVE, jsonParams, new CartItemRemoveListener(activity, activity, ApiEndpoints.CART_REMOVE, jsonParams, activity, true), true).send();
    }

}
