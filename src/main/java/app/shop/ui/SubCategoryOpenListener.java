/*
 * Opens SubCategoryActivity for a tapped category, passing the whole CategoryItem as the
 * "SubCategory" extra.
 */
package app.shop.ui;

import android.content.Intent;
import android.view.View;

import app.ecommerce.product.CategoryItem;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;

public class SubCategoryOpenListener implements View.OnClickListener {

    private final CategoryActivity activity;

    private final CategoryItem category;

    public SubCategoryOpenListener(CategoryActivity activity, CategoryItem category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SubCategoryActivity.class);
        // The same extra key is used by CategoryClickListener, so SubCategoryActivity gets its
        // data the same way from both screens.
        intent.putExtra("SubCategory", category);
        activity.startActivity(intent);
    }
}
