package app.common;

import java.io.Serializable;

/**
 * One news alert from the home screen data: its HTML snippet, shown in the home ticker and in the
 * news list.
 */
public class CartItem implements Serializable {
    /**
     * Starts as an empty string rather than null.
     */
    public String htmlCode = "";

    public CartItem() {
    }
}
