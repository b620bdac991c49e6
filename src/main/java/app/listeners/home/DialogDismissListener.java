package app.listeners.home;

import android.view.View;

import com.fennotro.ui.HomeFragmentNew;

import b.b.c.h_2;

/**
 * Closes the dialog it was given. The image popup task is accepted but never kept.
 */
public class DialogDismissListener implements View.OnClickListener {
    public final h_2 dialog;
    public DialogDismissListener(HomeFragmentNew.ImagePopupTask imagePopupTask, h_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
