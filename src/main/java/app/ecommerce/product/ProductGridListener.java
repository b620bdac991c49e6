/*
 * Empty marker interface; ProductGridLoader casts implementors to EcommerceFragmentNew.
 */
package app.ecommerce.product;

public interface ProductGridListener {
}
