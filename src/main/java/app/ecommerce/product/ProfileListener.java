/*
 * Empty marker interface; ProfileLoader casts implementors to EcommerceFragmentNew.
 */
package app.ecommerce.product;

public interface ProfileListener {
}
