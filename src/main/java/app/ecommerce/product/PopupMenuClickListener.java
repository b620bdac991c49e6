/*
 * Click listener that opens its stored popup menu; the product list uses it for each card's
 * variant chooser.
 */
package app.ecommerce.product;

import android.view.View;
import android.widget.PopupMenu;

public class PopupMenuClickListener implements View.OnClickListener {
    public final PopupMenu menu;
    public PopupMenuClickListener(ProductAdapter adapter, PopupMenu menu) {
        this.menu = menu;
    }
    @Override
    public void onClick(View view) {
        menu.show();
    }
}
