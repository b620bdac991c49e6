/*
 * Click handler that dismisses a popup window; the activity argument is not kept.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.PopupWindow;

import com.fennotro.HomeActivity;

public class PopupDismissListener implements View.OnClickListener {
    public final PopupWindow popupWindow;

    public PopupDismissListener(HomeActivity activity, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        // The same PopupWindow instance passed at construction is dismissed on every click.
        popupWindow.dismiss();
    }
}
