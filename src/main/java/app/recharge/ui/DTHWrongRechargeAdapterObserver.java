package app.recharge.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

/**
 * Every change the adapter reports calls R on the history list.
 */
public class DTHWrongRechargeAdapterObserver extends RecyclerView.g_2 {

    public final DTHWrongRechargeList list;

    public DTHWrongRechargeAdapterObserver(DTHWrongRechargeList list) {
        this.list = list;
    }

    @Override
    public void a() {
        list.historyList.R();
    }

    @Override
    public void b(int positionStart, int itemCount) {
        list.historyList.R();
    }

    @Override
    public void c(int positionStart, int itemCount, Object payload) {
        // The ranged change is forwarded to b first, so R runs twice for this change.
        b(positionStart, itemCount);
        list.historyList.R();
    }

    @Override
    public void d(int positionStart, int itemCount) {
        list.historyList.R();
    }

    @Override
    public void e(int positionStart, int itemCount) {
        list.historyList.R();
    }
}
