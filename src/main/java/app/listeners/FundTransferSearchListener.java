/*
 * Filters FundTransfer's member adapter as the search text changes. The adapter's MemberFilter is
 * created on first use and reused afterwards.
 */
package app.listeners;

import android.widget.SearchView;

import com.fennotro.other_services.FundTransfer;

public class FundTransferSearchListener implements SearchView.OnQueryTextListener {

    private final FundTransfer.MemberAdapter owner;

    public FundTransferSearchListener(FundTransfer fundTransfer, FundTransfer.MemberAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (owner.filter == null) {
            owner.filter = owner.new MemberFilter();
        }
        owner.filter.filter(newText);
        // Filtering runs on every keystroke, including an empty query.
        return false;
    }
}
