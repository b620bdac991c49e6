package app.uti.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

/**
 * Scroll listener that asks UTIServices for another page when the list nears its end.
 */
public class UtiServicesLoadMoreListener extends l.a.j.a_2 {
    public final UTIServices utiServices;

    @Override
    public void c(int n) {
        UTIServices u = utiServices;
        // Load the next page while fewer items than the total are loaded
        if (u.adapter.p() < u.totalCount) {
            u.loadMore();
        }
    }

    public UtiServicesLoadMoreListener(UTIServices services,
                                      RecyclerView rv,
                                      int size) {
        super(rv, size);
        this.utiServices = services;
    }
}
