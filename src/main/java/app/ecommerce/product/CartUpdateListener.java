package app.ecommerce.product;

/**
 * Told the result of a cart change of one product variant and its new quantity.
 */
public interface CartUpdateListener {
    /**
     * From CartUpdateRequest, status is never null and quantity is the value sent, not one read
     * back.
     */
    void onVariantUpdated(Boolean status, String productId, String productDetailsId, String quantity);
}
