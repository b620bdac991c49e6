/*
 * Takes an AEPSSettlement but keeps nothing, and its completion callback for a Task<Void> runs no
 * code.
 */
package aeps;

import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSSettlement;

import com.google.android.gms.tasks.Task;

public class SettlementCompleteListener implements com.google.android.gms.tasks.OnCompleteListener<Void> {
    public SettlementCompleteListener(AEPSSettlement aepsSettlement) {

    }

    @Override
    public void onComplete(Task<Void> task) {

    }
}
