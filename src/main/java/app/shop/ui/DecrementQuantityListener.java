/*
 * Lowers a cart line's quantity by one on click. It parses the quantity currently shown, and when
 * the result is above one it sends a CART_UPDATE request. The request carries the product id, the
 * product-details id, the new quantity as text and the decrement action.
 */
package app.shop.ui;

import android.view.View;
import android.widget.TextView;

import app.common.ApiEndpoints;

import app.ecommerce.product.CartUpdateRequest;

import com.fennotro.ecommerce.CartActivity;

import app.ui.text.FormUtils;

public class DecrementQuantityListener implements View.OnClickListener {

    private final CartActivity activity;
    private final TextView quantityView;

    private final TextView productIdView;

    private final TextView productDetailsIdView;

    public DecrementQuantityListener(CartActivity activity, TextView quantityView, TextView productIdView, TextView productDetailsIdView) {
        this.activity = activity;
        this.quantityView = quantityView;
        this.productIdView = productIdView;
        this.productDetailsIdView = productDetailsIdView;
    }

    @Override
    public void onClick(View v) {

        // Text that fails to parse, such as an empty field or "abc", counts as 0, which the check
        // below then ignores.
        Integer quantity;
        try {
            quantity = Integer.parseInt(quantityView.getText().toString().trim());
        } catch (Exception e) {
            quantity = 0;
        }

        // Quantities of 1 or less send nothing, so a line never drops below one here. For example,
        // "3" sends "2", while "1" or an unparseable value does nothing.
        if (quantity > 1) {
            quantity -= 1;
            new CartUpdateRequest(activity, activity, ApiEndpoints.CART_UPDATE, FormUtils.getTextViewString(productIdView), FormUtils.getTextViewString(productDetailsIdView), quantity.toString(), activity, true, CartUpdateRequest.ACTION_DECREMENT).send();
        }
    }
}
