/*
 * Opens the product details screen for a cart line, passing the product id text from a TextView as
 * the "ProductID" extra.
 */
package app.shop.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;

import app.ui.text.FormUtils;

public class OpenProductDetailsListener implements View.OnClickListener {

    private final TextView productIdView;
    private final CartActivity activity;

    public OpenProductDetailsListener(CartActivity activity, TextView productIdView) {

        this.activity = activity;
        this.productIdView = productIdView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProductDetailsActivity.class);
        // The id is read from the view when the click happens, not when the listener is built.
        FormUtils.putTextViewExtra(productIdView, intent, "ProductID");
        activity.startActivity(intent);
    }
}
