package app.recharge.ui.adis;

import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;

import b.b.c.h_2;

public class AdisDthResetClickListener implements View.OnClickListener {
    public final AdisDTHActivity dthActivity;
    public final h_2 confirmationDialog;

    @Override
    public void onClick(View v) {
        h_2 h = confirmationDialog;
        h.dismiss();
        // Setting the operator id to "0" marks "no operator chosen"; the service info is then
        // loaded again from that cleared state.
        dthActivity.operatorIdView.setText("0");
        dthActivity.customerNumberField.setText("");
        dthActivity.operatorField.setText("");
        dthActivity.amountField.setText("");
        dthActivity.loadServiceInfo();
    }

    public AdisDthResetClickListener(AdisDTHActivity activity, h_2 h) {
        this.dthActivity = activity;
        this.confirmationDialog = h;
    }
}
