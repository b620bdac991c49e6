/*
 * Opens the categories screen with a copy of the shared category list that leaves out every entry
 * whose id is "0".
 */
package app.listeners.home;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ui.EcommerceFragmentNew;

import app.ecommerce.product.CategoryItem;

import java.util.ArrayList;

public class CategoriesClickListener implements View.OnClickListener {

    public final EcommerceFragmentNew fragment;
    /**
     * Raw list; every element must be a CategoryItem or the loop's cast throws ClassCastException.
     */
    public final ArrayList categories;

    public CategoriesClickListener(EcommerceFragmentNew fragment, ArrayList categories) {
        this.fragment = fragment;
        this.categories = categories;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.requireContext(), CategoriesActivity.class);

        ArrayList<CategoryItem> categoryList = new ArrayList<>();
        // Example: ids "0", "3", "7" yield a list holding "3" and "7"; an empty source sends an
        // empty list.
        for (Object object : categories) {
            CategoryItem category = (CategoryItem) object;
            // Match is exact string equality, so ids such as "00" or " 0" are kept.
            if (!category.categoryId.equals("0")) {
                categoryList.add(category);
            }
        }
        // An ArrayList goes through the Serializable overload of putExtra, so the items must be
        // serializable.
        intent.putExtra("CategoryList", categoryList);
        fragment.startActivity(intent);
    }
}
