/*
 * Copies the id of the bank chosen in FundRequest's from-bank list into fromBankIdText.
 */
package app.wallet.ui;

import android.view.View;
import android.widget.AdapterView;

import app.common.IdNamePair;

import com.fennotro.wallet.FundRequest;

public class FundRequestFromSpinnerListener implements AdapterView.OnItemClickListener {

    public final FundRequest request;

    public FundRequestFromSpinnerListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from fromBankInput's adapter and cast to IdNamePair; any other item
        // type throws ClassCastException.
        IdNamePair key = (IdNamePair) request.fromBankInput.getAdapter().getItem(position);
        request.fromBankIdText.setText(key.id);
    }
}
