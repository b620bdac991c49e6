/*
 * MaterialDialog button callback that closes the dialog it fires on, casting the given
 * DialogInterface to AbstractDialog to do so.
 */
package app.listeners.home;

import com.fennotro.ui.HomeFragment;

public class HomeActionListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {
    public HomeActionListener(HomeFragment fragment) {
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int index) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();
    }
}
