/*
 * Keeps the DepositHistory list's empty state in step with its adapter. Each data-change callback
 * it overrides calls history.recyclerView.updateEmptyState(), so the empty view is rechecked after
 * inserts, removals, changes and full refreshes.
 */
package app.wallet.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.wallet.DepositHistory;

public class DepositHistoryDataObserver extends RecyclerView.AdapterDataObserver {

    public final DepositHistory history;

    public DepositHistoryDataObserver(DepositHistory history) {
        this.history = history;
    }

    @Override
    public void onChanged() {
        // onChanged is the full-refresh case, where no range is given, so a complete recheck is
        // the only option.
        history.recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(
            int position,
            int itemCount
    ) {
        history.recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(
            int position,
            int itemCount,
            Object payload
    ) {
        // Calls the two-argument overload, which already calls updateEmptyState(), and then calls it again. So
        // updateEmptyState() runs twice for each payload change.
        onItemRangeChanged(position, itemCount);
        history.recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(
            int positionStart,
            int itemCount
    ) {
        // Positions and counts are ignored here; every callback does the same full recheck.
        history.recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(
            int positionStart,
            int itemCount
    ) {
        // Removal takes the same path, so deleting the last deposit also triggers the recheck.
        history.recyclerView.updateEmptyState();
    }
}
