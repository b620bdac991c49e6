/*
 * Click handler that closes the given dialog, then starts the FundRequest activity from the home
 * activity; the clicked view is ignored.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.wallet.FundRequest;

public class FundRequestClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public FundRequestClickListener(HomeActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first so it does not remain once the user returns.
        dialog.dismiss();
        Intent intent = new Intent(activity, FundRequest.class);
        activity.startActivity(intent);
    }
}
