/*
 * Empty marker interface; ProductListLoader casts implementors to EcommerceFragmentNew.
 */
package app.ecommerce.product;

public interface ProductListListener2 {
}
