/*
 * Task completion callback for the InstantPay money transfer screen that does nothing: the screen
 * passed in is dropped, and onComplete ignores the task.
 */
package app.moneytransfer.beneficiary.instantpay;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fennotro.wallet.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;

public class InstantPayTransferCompleteListener implements OnCompleteListener<Void> {

    public InstantPayTransferCompleteListener(INSTPayMoneyTransfer moneyTransfer) { }

    @Override
    public void onComplete(Task<Void> task) { }
}
