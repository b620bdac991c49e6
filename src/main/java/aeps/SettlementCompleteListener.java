package aeps;

import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSSettlement;

import d.k.a.c.n.i_2;

/**
 * Completion callback for the settlement screen; it does nothing.
 */
public class SettlementCompleteListener implements d.k.a.c.n.d_2<Void> {
    public SettlementCompleteListener(AEPSSettlement aepsSettlement) {

    }

    @Override
    public void onComplete(i_2<Void> task) {

    }
}
