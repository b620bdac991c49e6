/*
 * Loads more wrong-recharge records as the list scrolls and stops once the fetched count reaches
 * the total.
 */
package app.recharge.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

public class DTHWrongRechargeScrollListener extends mva2.adapter.util.InfiniteLoadingHelper {

    public final DTHWrongRechargeList list;

    public DTHWrongRechargeScrollListener(DTHWrongRechargeList list, RecyclerView recyclerView, int layoutManager) {
        super(recyclerView, layoutManager);
        this.list = list;
    }

    @Override
    public void onLoadNextPage(int currentPage) {
        // Load more only while fewer records than the total have been fetched.
        if (list.records.size() < list.totalCount) {
            // For example, with 20 of 45 records loaded the next page is requested; at 45 of 45
            // nothing happens.
            list.loadNextPage();
        }
    }
}
