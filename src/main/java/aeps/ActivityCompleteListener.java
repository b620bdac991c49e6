/*
 * Accepts an AEPSActivity and a completed Task<Void>, but keeps neither and runs no code when the
 * task completes.
 */
package aeps;

import com.fennotro.wallet.money_transfer.aeps.instant_pay.AEPSActivity;

import com.google.android.gms.tasks.Task;

public class ActivityCompleteListener implements com.google.android.gms.tasks.OnCompleteListener<Void> {
    public ActivityCompleteListener(AEPSActivity activity) {

    }

    @Override
    public void onComplete(Task<Void> task) {

    }
}
