/*
 * Empty marker type; OrderCountHandler casts it to the orders list screen.
 */
package app.ecommerce.product;

public interface OrderListHost {
}
