/*
 * Opens the product list screen titled with the weekly-best-sellers string, passing the shared
 * product list as it stands.
 */
package app.listeners.home;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.patil_recharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;

public class WeeklyBestSellersClickListener implements View.OnClickListener {

    public final EcommerceFragmentNew fragment;
    public final ArrayList products;

    public WeeklyBestSellersClickListener(EcommerceFragmentNew fragment, ArrayList products) {
        this.fragment = fragment;
        this.products = products;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), ProductsActivity.class);
        intent.putExtra("Title", fragment.getResources().getString(R.string.weekly_best_sellers));
        // The list is sent without casting or dropping nulls, unlike the featured and top product
        // handlers; it travels through the Serializable overload, so its elements must be
        // serializable.
        intent.putExtra("ProductList", products);
        fragment.startActivity(intent);
    }
}
