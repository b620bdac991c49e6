/*
 * A Task completion callback that does nothing: its constructor ignores the activity it is given,
 * and onComplete ignores the finished task.
 */
package app.moneytransfer.beneficiary.eko;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fennotro.wallet.money_transfer.dmt.eko.EkoMoneyTransfer;

public class EkoEmptyCompleteListener implements OnCompleteListener<Void> {

    public EkoEmptyCompleteListener(EkoMoneyTransfer activity) { }

    @Override
    public void onComplete(Task<Void> task) { }
}
