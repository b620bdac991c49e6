package app.listeners.home;

import android.view.View;

import com.fennotro.ui.HomeFragment1;

import b.b.c.h_2;

/**
 * Only closes the dialog; the task argument is not kept.
 */
public class DismissDialogClickListener implements View.OnClickListener {

    public final h_2 dialog;

    public DismissDialogClickListener(HomeFragment1.AlertImageTask task, h_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
