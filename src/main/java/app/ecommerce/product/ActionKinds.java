/*
 * Groups three shared Integer constants, valued 1, 2 and 3.
 */
package app.ecommerce.product;

public class ActionKinds {
    public static final Integer KIND_PRIMARY = 1;
    public static final Integer KIND_SECONDARY = 2;
    public static final Integer KIND_TERTIARY = 3;
}
