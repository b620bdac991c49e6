/*
 * Drives paging for DepositHistory: when the InfiniteLoadingHelper asks for the next page, it
 * calls history.loadDeposits() only while more deposits remain.
 */
package app.wallet.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.wallet.DepositHistory;

import mva2.adapter.util.InfiniteLoadingHelper;

public class DepositHistoryScrollListener extends InfiniteLoadingHelper {

    public final DepositHistory history;

    public DepositHistoryScrollListener(
            DepositHistory history,
            RecyclerView recyclerView,
            int threshold
    ) {
        super(recyclerView, threshold);
        this.history = history;
    }

    @Override
    public void onLoadNextPage(int totalItemsCount) {
        // Loading stops once loaded items reach totalCount; for example, 20 of 45 loads more, but
        // 45 of 45 does not.
        if (history.items.size() < history.totalCount) {
            history.loadDeposits();
        }
    }
}
