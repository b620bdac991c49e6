/*
 * Filters the member transaction history adapter as the search text changes, building the
 * adapter's filter the first time it is needed.
 */
package app.listeners.report;

import android.widget.SearchView;

import com.fennotro.reports.MemberTransactionHistory;

public class MemberTransactionHistoryQueryListener implements SearchView.OnQueryTextListener {

    public final MemberTransactionHistory.MemberListAdapter owner;

    public MemberTransactionHistoryQueryListener(MemberTransactionHistory history, MemberTransactionHistory.MemberListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false hands the submit to the SearchView's default action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The filter is created once and stored on the adapter, so later changes reuse the same
        // instance.
        if (this.owner.filter == null) {
            this.owner.filter = this.owner.new MemberFilter();
        }
        this.owner.filter.filter(newText);
        // Filter.filter runs the work asynchronously and publishes results later; false keeps the
        // SearchView's default handling.
        return false;
    }
}
