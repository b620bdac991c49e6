/*
 * Button handler for the rate-app dialog that closes the dialog and opens the app's store listing
 * through a market: URI.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;

import com.fennotro.HomeActivity;

public class RateAppDialogListener implements dev.shreyaspatil.MaterialDialog.AbstractDialog.OnClickListener {
    public final HomeActivity activity;

    public RateAppDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
        ((dev.shreyaspatil.MaterialDialog.AbstractDialog) dialog).dismiss();
        // If nothing can handle the URI, startActivity throws; the exception is only printed, so
        // the click does nothing visible.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.fennotro.patil_recharge")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
