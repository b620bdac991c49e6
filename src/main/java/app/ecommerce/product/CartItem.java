/*
 * Serializable holder for one product variant: its details id, size, unit name, unit price,
 * discount and cart quantity, all kept as strings.
 */
package app.ecommerce.product;

import java.io.Serializable;

public class CartItem implements Serializable {
    public String detailsId;
    public String size;
    public String unitName;
    public String unitPrice;
    public String discount;
    /**
     * Overwritten in place by the product list when a cart update reports success.
     */
    public String quantity;

    public CartItem(String detailsId, String size, String measurementUnit, String unitName, String unitPrice, String discount, String quantity) {
        this.detailsId = detailsId;
        this.size = size;
        this.unitName = unitName;
        this.unitPrice = unitPrice;
        this.discount = discount;
        this.quantity = quantity;
    }
}
