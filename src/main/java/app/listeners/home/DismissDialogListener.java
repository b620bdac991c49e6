/*
 * Click handler whose only action is to dismiss the AlertDialog passed to its constructor, leaving
 * no other state behind.
 */
package app.listeners.home;

import android.view.View;

import com.fennotro.ui.HomeFragment;

import androidx.appcompat.app.AlertDialog;

public class DismissDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogListener(HomeFragment.AlertImageTask alertImageTask, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
