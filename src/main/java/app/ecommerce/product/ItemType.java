package app.ecommerce.product;

/**
 * Kind of shop item a listing or count request is about; sent as the "type" parameter with
 * toString().
 */
public class ItemType {
    /**
     * These numbers are the wire values. Changing one changes what the server is asked for.
     */
    public static final Integer CATEGORY = 1;
    public static final Integer SUBCATEGORY = 2;
    public static final Integer BRAND = 3;
    public static final Integer PRODUCT = 4;
}
