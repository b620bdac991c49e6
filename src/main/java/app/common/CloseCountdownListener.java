/*
 * Click handler that closes a dialog and also finishes the activity when that activity is a
 * PaymentCountdown screen; the Application argument is not kept.
 */
package app.common;

import android.app.Activity;
import android.view.View;

import com.fennotro.data.Application;
import com.fennotro.wallet.PaymentCountdown;

import androidx.appcompat.app.AlertDialog;

public class CloseCountdownListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final Activity activity;

    public CloseCountdownListener(Application application, AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (activity instanceof PaymentCountdown)
            activity.finish();
    }
}
