package app.listeners.home;

import android.view.View;

import com.fennotro.ui.HomeFragment;

import b.b.c.h_2;

/**
 * Closes the dialog it was given. The alert image task is accepted but never kept.
 */
public class DismissDialogListener implements View.OnClickListener {
    public final h_2 dialog;

    public DismissDialogListener(HomeFragment.AlertImageTask alertImageTask, h_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
