/*
 * Declares no methods, and ProductListResponse casts its implementer to a fragment.
 */
package app.ecommerce.product;

public interface ProductListCallback {
}
