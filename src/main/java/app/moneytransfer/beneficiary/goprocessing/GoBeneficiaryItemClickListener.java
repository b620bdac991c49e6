/*
 * When a bank is picked in the GPAddBeneficiary bank dropdown, copies that GoBankItem's id and
 * code into the screen's bank id and bank code fields.
 */
package app.moneytransfer.beneficiary.goprocessing;

import android.view.View;
import android.widget.AdapterView;

import com.fennotro.wallet.money_transfer.dmt.go_processing.GPAddBeneficiary;

import app.moneytransfer.beneficiary.goprocessing.bank.GoBankItem;

public class GoBeneficiaryItemClickListener implements AdapterView.OnItemClickListener {

    public final GPAddBeneficiary activity;

    public GoBeneficiaryItemClickListener(GPAddBeneficiary activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        // The position indexes the adapter that GoBankListParser builds from GoBankItem objects,
        // so the cast holds for that adapter.
        GoBankItem item = (GoBankItem) activity.beneficiaryBank.getAdapter().getItem(i);
        activity.bankIdView.setText(item.bankId);
        activity.bankCodeView.setText(item.bankCode);
    }
}
