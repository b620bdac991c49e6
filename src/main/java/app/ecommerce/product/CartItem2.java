/*
 * Carries one cart line exactly as the server sends it. Every number, including quantity, price,
 * discount and the tax rates, is kept as a string, so any arithmetic must parse it first.
 */
package app.ecommerce.product;

import java.io.Serializable;

/**
 * One cart line: the product variant, its quantity, price, discount and GST rates, all as received.
 */
public class CartItem2 implements Serializable {
    /**
     * Identifies the variant; CartUpdateRequest sends it together with productId to change a
     * line's quantity.
     */
    public String productDetailsId;
    public String quantity;
    public String productId;
    public String productName;
    public String image;
    public String size;
    public String measurementUnit;
    public String unitName;
    public String unitPrice;
    public String discount;
    /**
     * The IGST, CGST and SGST rates are stored side by side, and none is derived from another.
     */
    public String igstRate;
    public String cgstRate;
    public String sgstRate;

    public CartItem2(String productDetailsId, String quantity, String productId, String productName, String image, String size,
                     String measurementUnit, String unitName, String unitPrice, String discount, String igstRate, String cgstRate,
                     String sgstRate) {
        this.productDetailsId = productDetailsId;
        this.quantity = quantity;
        this.productId = productId;
        this.productName = productName;
        this.image = image;
        this.size = size;
        this.measurementUnit = measurementUnit;
        this.unitName = unitName;
        this.unitPrice = unitPrice;
        this.discount = discount;
        this.igstRate = igstRate;
        this.cgstRate = cgstRate;
        this.sgstRate = sgstRate;
    }
}
