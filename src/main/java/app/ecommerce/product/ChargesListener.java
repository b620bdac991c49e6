/*
 * Empty marker interface; ChargesLoader casts its listener to OrdersDetailsActivity.
 */
package app.ecommerce.product;

public interface ChargesListener {
}
