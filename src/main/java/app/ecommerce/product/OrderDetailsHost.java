/*
 * Empty marker type; OrderCancelHandler casts it to the order details screen.
 */
package app.ecommerce.product;

public interface OrderDetailsHost {
}
