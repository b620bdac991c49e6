package app.ecommerce.product;

/**
 * Receives the total number of products of a list, which ends its paging.
 */
public interface TotalPagesListener {
    /**
     * From ProductCountRequest this is 0 when the count could not be read, and never null.
     */
    void onTotalPages(Integer totalCount);
}
