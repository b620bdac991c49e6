package app.ecommerce.product;

import java.util.ArrayList;

/**
 * Receives one page of products (or the single product of a details request).
 */
public interface ProductListListener {
    /**
     * From ProductPageRequest this may be empty or partial, but never null.
     */
    void onProductsLoaded(ArrayList<ProductItem> products);
}
