package app.ecommerce.product;

import java.util.ArrayList;

/**
 * Receives one page of product reviews.
 */
public interface ReviewListener {
    /**
     * From ReviewPageRequest this may be empty or partial, but never null.
     */
    void showReviews(ArrayList<ReviewItem> items);
}
