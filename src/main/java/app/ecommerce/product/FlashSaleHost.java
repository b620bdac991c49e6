/*
 * Empty marker type; FlashSaleHandler casts it to the home fragment.
 */
package app.ecommerce.product;

public interface FlashSaleHost {
}
