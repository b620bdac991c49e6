/*
 * Starts the product rating submission for one product of an order when clicked.
 */
package app.shop.ui;

import android.view.View;

import com.fennotro.ecommerce.OrdersDetailsActivity;

import app.common.ApiEndpoints;

import app.ecommerce.product.ProductRatingTask;

public class OrderActionListener implements View.OnClickListener {

    private final String productId;
    private final OrdersDetailsActivity activity;

    public OrderActionListener(OrdersDetailsActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(View v) {
        // A new ProductRatingTask is built on every click, with the activity in both context roles
        // and as the callback.
        new ProductRatingTask(activity, activity, ApiEndpoints.PRODUCT_RATING, productId, activity, true).submitRating();
    }
}
