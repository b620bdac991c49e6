/*
 * Opens FundTransferRequest for the member tapped in FundTransfer's list. The member's details and
 * the screen's credit, debit and wallet flags travel as Intent extras.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.FundTransferRequest;

public class FundTransferItemClickListener implements AdapterView.OnItemClickListener {

    private final FundTransfer fundTransfer;

    public FundTransferItemClickListener(FundTransfer fundTransfer) {
        this.fundTransfer = fundTransfer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up through the list's current adapter, so the position refers to
        // whatever that adapter now holds.
        FundTransfer.Member selectedUser = (FundTransfer.Member) fundTransfer.listView.getAdapter().getItem(position);

        // The extra keys below are the names the launched screen has to read, so renaming any of
        // them breaks the hand-off.
        Intent i = new Intent(fundTransfer, FundTransferRequest.class);
        i.putExtra("ID", selectedUser.customerId);
        i.putExtra("FirstName", selectedUser.first_name);
        i.putExtra("LastName", selectedUser.last_name);
        i.putExtra("Balance", selectedUser.balance);
        i.putExtra("DisplayID", selectedUser.displayID);
        i.putExtra("is_credit", fundTransfer.isCredit);
        i.putExtra("is_debit", fundTransfer.isDebit);
        i.putExtra("is_dmt_wallet", fundTransfer.isDmtWallet);
        i.putExtra("BusinessName", selectedUser.businessName);
        // Request code 555 identifies this launch when the result is delivered back to
        // FundTransfer.
        fundTransfer.startActivityForResult(i, 555);
    }
}
