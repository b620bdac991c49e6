package aeps;

import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSActivity;

import d.k.a.c.n.i_2;

/**
 * Completion callback whose constructor and onComplete do nothing.
 */
public class ActivityCompleteListener implements d.k.a.c.n.d_2<Void> {
    public ActivityCompleteListener(AEPSActivity activity) {

    }

    @Override
    public void onComplete(i_2<Void> task) {

    }
}
