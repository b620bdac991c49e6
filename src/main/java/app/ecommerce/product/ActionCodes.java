/*
 * Two boxed Integer constants, 1 and 2, under neutral names.
 */
package app.ecommerce.product;

public class ActionCodes {
    public static final Integer CODE_ONE = 1;
    public static final Integer CODE_TWO = 2;
}
