/*
 * Click handler whose only action is to dismiss the AlertDialog passed to its constructor, leaving
 * no other state behind.
 */
package app.listeners.home;

import android.view.View;

import com.fennotro.ui.HomeFragmentNew;

import androidx.appcompat.app.AlertDialog;

public class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public DialogDismissListener(HomeFragmentNew.ImagePopupTask imagePopupTask, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
