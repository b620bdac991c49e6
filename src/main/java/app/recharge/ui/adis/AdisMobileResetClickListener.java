/*
 * Resets the mobile recharge screen after its dialog is dismissed. Operator and circle ids go back
 * to "0" and the number, operator, circle, amount and plan fields are emptied. The plan lists are
 * replaced with empty ones, and then the operators are loaded again.
 */
package app.recharge.ui.adis;

import android.annotation.SuppressLint;
import android.view.View;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class AdisMobileResetClickListener implements View.OnClickListener {
    public final AdisMobileActivity mobileActivity;
    public final AlertDialog resetDialog;

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        AlertDialog h = resetDialog;
        h.dismiss();
        mobileActivity.operatorId.setText("0");
        mobileActivity.circleId.setText("0");
        mobileActivity.mobileNumber.setText("");
        mobileActivity.operator.setText("");
        mobileActivity.circle.setText("");
        mobileActivity.amount.setText("");
        mobileActivity.plan.setText("");
        // New lists are assigned instead of clearing the old ones, so any object still holding the
        // old lists keeps their contents.
        mobileActivity.plans = new ArrayList<>();
        mobileActivity.planCategories = new ArrayList<>();
        // Called last so the operator load starts from the cleared state.
        mobileActivity.loadOperators();
    }

    public AdisMobileResetClickListener(AdisMobileActivity activity, AlertDialog dialog) {
        this.mobileActivity = activity;
        this.resetDialog = dialog;
    }
}
