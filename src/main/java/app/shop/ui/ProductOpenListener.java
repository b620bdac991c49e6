/*
 * Opens the product details screen from an order line, passing the stored product id as the
 * "ProductID" extra.
 */
package app.shop.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

public class ProductOpenListener implements View.OnClickListener {

    private final OrdersDetailsActivity activity;
    private final String productId;

    public ProductOpenListener(OrdersDetailsActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        // The id is fixed when the listener is built, unlike the cart version, which reads it from
        // a TextView at click time.
        intent.putExtra("ProductID", productId);
        activity.startActivity(intent);
    }
}
