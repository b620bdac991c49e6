/*
 * Callback receiving parsed subcategories, which may be an empty list.
 */
package app.ecommerce.product;

import java.util.ArrayList;

public interface SubCategoryListener {
    public void showSubCategories(ArrayList<SubCategoryItem> subCategories);
}
