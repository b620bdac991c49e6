package app.ecommerce.product;

/**
 * What a review request is about; sent as the "type" parameter with toString().
 */
public class ReviewType {
    /**
     * This reuses ItemType.PRODUCT, so both send the same value, 4.
     */
    public static final Integer PRODUCT = ItemType.PRODUCT;
}
