package app.ecommerce.product;

/**
 * A subcategory with the id and name of its parent category. The id "-1" stands for "all
 * subcategories" of the parent.
 */
public class SubCategoryItem extends CategoryItem {

    /**
     * categoryId and categoryName are the parent's here, unlike the top-category constructor.
     */
    public SubCategoryItem(String id, String name, String image, String categoryId, String categoryName) {
        super(id, name, image, categoryId, categoryName);
    }
}
