/*
 * Click handler that closes the given dialog, then starts the add-money activity imported above
 * from the home activity; the clicked view is ignored.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.wallet.AddMoneyICICI;

public class AddMoneyIciciClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public AddMoneyIciciClickListener(HomeActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before navigating so it does not remain over the home screen on
        // return.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyICICI.class);
        activity.startActivity(intent);
    }
}
