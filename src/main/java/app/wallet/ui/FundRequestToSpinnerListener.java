/*
 * Copies the id of the bank chosen in FundRequest's to-bank list into toBankIdText.
 */
package app.wallet.ui;

import android.view.View;
import android.widget.AdapterView;

import app.common.IdNamePair;

import com.fennotro.wallet.FundRequest;

public class FundRequestToSpinnerListener implements AdapterView.OnItemClickListener {

    public final FundRequest request;

    public FundRequestToSpinnerListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from toBankInput's adapter and cast to IdNamePair; any other item type
        // throws ClassCastException.
        IdNamePair key = (IdNamePair) request.toBankInput.getAdapter().getItem(position);
        request.toBankIdText.setText(key.id);
    }
}
