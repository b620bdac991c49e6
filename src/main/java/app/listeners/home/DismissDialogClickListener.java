/*
 * Closes the given dialog when the view it is attached to is tapped; nothing else happens.
 */
package app.listeners.home;

import android.view.View;

import com.fennotro.ui.HomeFragment1;

import androidx.appcompat.app.AlertDialog;

public class DismissDialogClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissDialogClickListener(HomeFragment1.AlertImageTask task, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
