package app.common;

import java.io.Serializable;

/**
 * One news alert shown on the home screen ticker and in the news list. The server sends it as an
 * HTML snippet; content is the text the news list renders.
 */
public class CartItem implements Serializable {
    public String htmlCode = "";
    public String content = "";

    public CartItem() {
    }

    public CartItem(String htmlCode) {
        this.htmlCode = htmlCode;
        this.content = htmlCode;
    }
}
