/*
 * Click handler that closes the given dialog, then starts the SelectUPIApp activity from the home
 * activity; the clicked view is ignored.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.wallet.SelectUPIApp;

public class UpiAppClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public UpiAppClickListener(HomeActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first so it is not left showing over the home screen.
        dialog.dismiss();
        Intent intent = new Intent(activity, SelectUPIApp.class);
        activity.startActivity(intent);
    }
}
