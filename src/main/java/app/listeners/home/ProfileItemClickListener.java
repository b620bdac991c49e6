/*
 * MaterialDialog button callback that closes the dialog it fires on, casting the given
 * DialogInterface to AbstractDialog to do so.
 */
package app.listeners.home;

import com.fennotro.ui.ProfileFragment;

public class ProfileItemClickListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {

    public ProfileItemClickListener(ProfileFragment fragment) {

    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int index) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();
    }
}
