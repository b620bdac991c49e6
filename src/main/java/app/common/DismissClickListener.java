/*
 * Click handler that dismisses the given AlertDialog and does nothing else; the Application
 * argument is not stored.
 */
package app.common;

import android.view.View;

import com.fennotro.data.Application;

import androidx.appcompat.app.AlertDialog;

public class DismissClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissClickListener(Application application, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
