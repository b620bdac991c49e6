/*
 * Holds a single boxed Integer constant with value 1.
 */
package app.ecommerce.product;

public class FlagCodes {
    public static final Integer CODE_ONE = 1;
}
