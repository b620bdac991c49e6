/*
 * Raises a cart line's quantity by one on click. It parses the quantity currently shown, adds one
 * and always sends a CART_UPDATE request with the product ids, the new quantity and the increment
 * action.
 */
package app.shop.ui;

import android.view.View;
import android.widget.TextView;

import app.common.ApiEndpoints;

import app.ecommerce.product.CartUpdateRequest;

import com.fennotro.ecommerce.CartActivity;

import app.ui.text.FormUtils;

public class IncrementQuantityListener implements View.OnClickListener {

    private final TextView quantityView;
    private final CartActivity activity;

    private final TextView productIdView;

    private final TextView productDetailsIdView;

    public IncrementQuantityListener(CartActivity activity, TextView quantityView, TextView productIdView, TextView productDetailsIdView) {
        this.activity = activity;
        this.quantityView = quantityView;
        this.productIdView = productIdView;
        this.productDetailsIdView = productDetailsIdView;
    }

    @Override
    public void onClick(View v) {

        // Unlike the decrement path there is no lower check: any click sends a request.
        Integer quantity;
        try {
            quantity = Integer.parseInt(quantityView.getText().toString().trim());
        } catch (Exception e) {
            // Text that fails to parse counts as 0, so the request then asks for quantity 1.
            quantity = 0;
        }

        // For example, a shown value of " 4 " is trimmed, parsed as 4 and sent as "5".
        quantity += 1;

        new CartUpdateRequest(activity, activity, ApiEndpoints.CART_UPDATE, FormUtils.getTextViewString(productIdView), FormUtils.getTextViewString(productDetailsIdView), quantity.toString(), activity, true, CartUpdateRequest.ACTION_INCREMENT).send();

    }
}
