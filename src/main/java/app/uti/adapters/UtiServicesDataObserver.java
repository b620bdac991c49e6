package app.uti.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

/**
 * Keeps the list's empty state in step with every kind of adapter data change.
 */
public class UtiServicesDataObserver extends RecyclerView.g_2 {
    public final UTIServices services;

    public UtiServicesDataObserver(UTIServices s) {
        this.services = s;
    }

    @Override public void a() {
        services.recyclerView.updateEmptyState();
    }

    @Override public void b(int a, int b) {
        services.recyclerView.updateEmptyState();
    }

    @Override public void c(int a, int b, Object p) {
        // Delegates to the range-change handler, so the empty state is refreshed twice for this
        // change.
        b(a, b);
        services.recyclerView.updateEmptyState();
    }

    @Override public void d(int a, int b) {
        services.recyclerView.updateEmptyState();
    }

    @Override public void e(int a, int b) {
        services.recyclerView.updateEmptyState();
    }

}
