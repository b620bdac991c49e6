package app.ecommerce.product;

import java.io.Serializable;

/**
 * A shop category. categoryId and categoryName name the top category that the item opens; for a
 * top category they are its own id and name.
 */
public class CategoryItem implements Serializable {
    public String id;
    public String name;
    public String image;
    public String categoryId;
    public String categoryName;

    /**
     * Top-category form: the item opens itself, so categoryId and categoryName repeat id and name.
     */
    public CategoryItem(String id, String name, String image) {
        this(id, name, image, id, name);
    }

    /**
     * Subcategories pass their parent category's id and name here.
     */
    public CategoryItem(String id, String name, String image, String categoryId, String categoryName) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }
}
