package app.shop.ui;

/**
 * The cart screen, reloaded after a cart line changes.
 */
public interface CartListener {
    void loadCart();
}
