// Stand-in for MultiViewAdapter 2.x (dev.ahamed.mva2:adapter) mva2.adapter.Section, which is not served
// here. A section is one run of items in the adapter; it tells its adapter when its items change.
package mva2.adapter;

public abstract class Section {

    MultiViewAdapter adapter;

    abstract int getCount();

    abstract Object getItem(int position);

    void onInserted(int position, int count) {
        if (adapter != null) {
            adapter.notifyItemRangeInserted(adapter.offsetOf(this) + position, count);
        }
    }

    void onRemoved(int position, int count) {
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(adapter.offsetOf(this) + position, count);
        }
    }

    void onChanged(int position, int count) {
        if (adapter != null) {
            adapter.notifyItemRangeChanged(adapter.offsetOf(this) + position, count);
        }
    }
}
