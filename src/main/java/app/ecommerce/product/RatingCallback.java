/*
 * Receives a product's rating id, rating and review, together with its product id.
 */
package app.ecommerce.product;

public interface RatingCallback {
    void onRatingResult(String ratingId, String rating, String review, String productId);
}
