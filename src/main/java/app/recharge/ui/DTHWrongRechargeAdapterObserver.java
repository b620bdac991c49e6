/*
 * Watches the wrong-recharge list adapter and refreshes the history list's empty state after any
 * change, insertion or removal.
 */
package app.recharge.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

public class DTHWrongRechargeAdapterObserver extends RecyclerView.AdapterDataObserver {

    public final DTHWrongRechargeList list;

    public DTHWrongRechargeAdapterObserver(DTHWrongRechargeList list) {
        this.list = list;
    }

    @Override
    public void onChanged() {
        list.historyList.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        list.historyList.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // The two-argument form already refreshes the empty state, so this overload refreshes it
        // twice for each event.
        onItemRangeChanged(positionStart, itemCount);
        list.historyList.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        list.historyList.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        // Removals are handled too, so a list that becomes empty is reflected in the empty state.
        list.historyList.updateEmptyState();
    }
}
