/*
 * Task completion callback for the InstantPay add-beneficiary screen that takes no action: the
 * constructor does not keep the screen, and onComplete ignores the task.
 */
package app.moneytransfer.beneficiary.instantpay;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayAddBeneficiary;

public class InstantPayBeneficiaryCompleteListener implements OnCompleteListener<Void> {

    public InstantPayBeneficiaryCompleteListener(INSTPayAddBeneficiary addBeneficiary) { }

    @Override
    public void onComplete(Task<Void> task) { }
}
