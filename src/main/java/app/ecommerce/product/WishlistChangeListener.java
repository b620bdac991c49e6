package app.ecommerce.product;

/**
 * Told the result of adding a product to or removing it from the wishlist (action is
 * WishlistRequest.ADD_WISHLIST or REMOVE_WISHLIST).
 */
public interface WishlistChangeListener {
    /**
     * status is false on any error or non-success reply. productId and action echo the request.
     */
    void onWishlistUpdated(Boolean status, String productId, Integer action);
}
