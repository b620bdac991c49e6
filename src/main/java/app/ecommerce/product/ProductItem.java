/*
 * Carries one product's listing fields, its wishlist flag and its variants as CartItem entries,
 * all as public mutable fields. The rating and the ids stay strings, as parsed from the server
 * reply.
 */
package app.ecommerce.product;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so the list can be passed through intents.
 */
public class ProductItem implements Serializable {
    public String productId, productName, description, brandName, imageUrl, rating;
    public String brandId;
    public Boolean inWishlist;
    /**
     * Serializing the item also serializes this list, so each CartItem must be serializable or
     * writing fails.
     */
    public ArrayList<CartItem> variants;

    public ProductItem(String productId, String productName, String description, String brandId, String brandName, String imageUrl, String rating, Boolean inWishlist, ArrayList<CartItem> variants) {
        this.productId = productId;
        this.productName = productName;
        this.description = description;
        this.brandId = brandId;
        this.brandName = brandName;
        this.imageUrl = imageUrl;
        this.rating = rating;
        this.inWishlist = inWishlist;
        this.variants = variants;
    }
}
