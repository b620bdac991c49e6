/*
 * Opens the product list screen titled with the featured-products string, passing the non-null
 * entries of the shared product list.
 */
package app.listeners.home;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.patil_recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import app.ecommerce.product.ProductItem;

import java.util.ArrayList;

public class FeaturedProductsClickListener implements View.OnClickListener {

    public final EcommerceFragmentNew fragment;
    /**
     * Raw list; each element must be a ProductItem or null, since the loop casts every one.
     */
    public final ArrayList products;

    public FeaturedProductsClickListener(EcommerceFragmentNew fragment, ArrayList products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
        intent.putExtra("Title", fragment.getResources().getString(R.string.featured_products));

        ArrayList<ProductItem> productList = new ArrayList<>();
        // Nulls are dropped rather than sent on; example: entries A, null, B give a list of A and
        // B, and an all-null list gives an empty one.
        for (Object product1 : products) {
            ProductItem product = (ProductItem) product1;
            if (product != null) {
                productList.add(product);
            }
        }
        // Passed through the Serializable overload of putExtra, so ProductItem must be
        // serializable; the receiver reads it under "ProductList".
        intent.putExtra("ProductList", productList);
        fragment.startActivity(intent);
    }
}
