/*
 * When an entry is picked in the mode dropdown, copies that OperatorItem's operatorId into the
 * operator field and then passes the activity to EkoMoneyTransfer.clearResults.
 */
package app.moneytransfer.beneficiary.eko;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.wallet.money_transfer.dmt.eko.EkoMoneyTransfer;

public class EkoBankItemClickListener implements AdapterView.OnItemClickListener {

    public final EkoMoneyTransfer activity;

    public EkoBankItemClickListener(EkoMoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        // The items in the mode adapter must be OperatorItem objects for this cast to work.
        EkoMoneyTransfer.OperatorItem item = (EkoMoneyTransfer.OperatorItem) activity.modeInput.getAdapter().getItem(i);
        activity.operatorIdView.setText(item.operatorId);
        EkoMoneyTransfer.clearResults(activity);
    }
}
