/*
 * Callback that receives the parsed categories, which may be an empty list.
 */
package app.ecommerce.product;

import java.util.ArrayList;

public interface CategoryListener {
    public void showCategories(ArrayList<CategoryItem> categories);
}
