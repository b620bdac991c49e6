package app.ecommerce.product;

/**
 * A review list that loads its next page once the review count is known.
 */
public interface ReviewPageListener {
    /**
     * Called once the total count is stored, including when it is 0.
     */
    void loadMoreReviews();
}
