/*
 * Click handler that pops up the PopupMenu given to its constructor, so the menu appears each time
 * the bound view is tapped.
 */
package app.listeners.home;

import android.view.View;
import android.widget.PopupMenu;

import com.fennotro.ui.EcommerceFragmentNew;

public class MenuShowClickListener implements View.OnClickListener {
    public final PopupMenu menu;
    public MenuShowClickListener(EcommerceFragmentNew fragmentNew, PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.show();
    }
}
