package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.wallet.SelectUPIApp;

/**
 * Dismisses the dialog first, then opens the UPI app picker.
 */
public class UpiAppClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final b.b.c.h_2 dialog;

    public UpiAppClickListener(HomeActivity activity, b.b.c.h_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SelectUPIApp.class);
        activity.startActivity(intent);
    }
}
