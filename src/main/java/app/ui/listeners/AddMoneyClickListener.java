package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.fennotro.HomeActivity;
import com.fennotro.wallet.AddMoney;

/**
 * Dismisses the dialog first, then opens AddMoney.
 */
public class AddMoneyClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final b.b.c.h_2 dialog;

    public AddMoneyClickListener(HomeActivity activity, b.b.c.h_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoney.class);
        activity.startActivity(intent);
    }
}
