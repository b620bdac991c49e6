/*
 * Opens the next screen for a tapped category entry. A category whose id is "-1" opens
 * CategoryActivity with its category id and name as extras. Any other category opens
 * SubCategoryActivity with the whole CategoryItem as the extra.
 */
package app.shop.ui;

import android.content.Intent;
import android.view.View;

import app.ecommerce.product.CategoryItem;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.SubCategoryActivity;

public class CategoryClickListener implements View.OnClickListener {

    private final CategoriesActivity activity;

    private final CategoryItem category;

    public CategoryClickListener(CategoriesActivity activity, CategoryItem category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Compared as a string, so the id must be non-null; only the exact text "-1" takes the
        // first path.
        if (category.id.equals("-1")) {
            intent = new Intent(activity, CategoryActivity.class);
            intent.putExtra("CategoryID", category.categoryId);
            intent.putExtra("CategoryName", category.categoryName);
        } else {
            intent = new Intent(activity, SubCategoryActivity.class);
            // The whole CategoryItem is put in as a single extra, which this putExtra overload
            // accepts only for a Serializable or Parcelable value.
            intent.putExtra("SubCategory", category);
        }
        activity.startActivity(intent);
    }
}
