package app.ecommerce.product;

import java.io.Serializable;

/**
 * A product brand with its logo URL.
 */
public class Brand implements Serializable {
    public String id;
    public String name;
    public String imageUrl;

    /**
     * Fields are stored as received, with the id kept as text.
     */
    public Brand(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }
}
