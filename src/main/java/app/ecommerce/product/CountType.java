package app.ecommerce.product;

/**
 * What a count request counts; sent as the "type" parameter with toString().
 */
public class CountType {
    /**
     * This has the same value, 1, as ItemType.CATEGORY.
     */
    public static final Integer ORDERS = 1;
}
