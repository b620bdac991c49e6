/*
 * Opens the brand screen for one brand when the bound view is tapped. The click builds an Intent
 * from the sub-category screen to BrandActivity and puts the brand in it under the extra key
 * "Brand".
 */
package app.shop.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.BrandActivity;
import com.fennotro.ecommerce.SubCategoryActivity;

import app.ecommerce.product.Brand;

public class BrandClickListener implements View.OnClickListener {
    public final SubCategoryActivity activity;
    public final Brand brand;

    public BrandClickListener(SubCategoryActivity activity, Brand brand) {
        this.activity = activity;
        this.brand = brand;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, BrandActivity.class);
        i.putExtra("Brand", brand);
        activity.startActivity(i);
    }
}
