/*
 * Empty marker interface; CartCountLoader casts its listener to EcommerceFragmentNew.
 */
package app.ecommerce.product;

public interface CartCountListener {
}
