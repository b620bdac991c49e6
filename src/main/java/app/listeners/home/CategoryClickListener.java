/*
 * Opens the screen for one category, passing its id and name as extras.
 */
package app.listeners.home;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ui.EcommerceFragmentNew;

import app.ecommerce.product.CategoryItem;

public class CategoryClickListener implements View.OnClickListener {

    public final EcommerceFragmentNew fragment;
    public final CategoryItem category;

    public CategoryClickListener(EcommerceFragmentNew fragment, CategoryItem category) {
        this.fragment = fragment;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.fragment.requireContext(), CategoryActivity.class);
        // The receiving screen reads these under the keys "CategoryID" and "CategoryName";
        // renaming a key on one side only loses the value.
        intent.putExtra("CategoryID", this.category.categoryId);
        intent.putExtra("CategoryName", this.category.categoryName);
        this.fragment.startActivity(intent);
    }
}
