// Stand-in for MultiViewAdapter 2.x (dev.ahamed.mva2:adapter) mva2.adapter.ListSection, which is not
// served here. A section holding a list of items; each change is passed on to the adapter.
package mva2.adapter;

import java.util.ArrayList;
import java.util.List;

public class ListSection<M> extends Section {

    private final List<M> items = new ArrayList<>();

    public void add(M item) {
        items.add(item);
        onInserted(items.size() - 1, 1);
    }

    public void addAll(List<M> newItems) {
        int start = items.size();
        items.addAll(newItems);
        onInserted(start, newItems.size());
    }

    public M get(int index) {
        return items.get(index);
    }

    public void set(int index, M item) {
        items.set(index, item);
        onChanged(index, 1);
    }

    public void remove(int index) {
        items.remove(index);
        onRemoved(index, 1);
    }

    public int size() {
        return items.size();
    }

    @Override
    int getCount() {
        return items.size();
    }

    @Override
    Object getItem(int position) {
        return items.get(position);
    }
}
