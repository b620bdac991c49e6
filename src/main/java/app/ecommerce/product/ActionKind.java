/*
 * Holds one shared Integer constant, DEFAULT_KIND, equal to 1.
 */
package app.ecommerce.product;

public class ActionKind {
    public static final Integer DEFAULT_KIND = 1;
}
