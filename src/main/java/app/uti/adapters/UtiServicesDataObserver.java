/*
 * Keeps the empty state of the UTI services coupon list in step with its adapter. Each overridden
 * RecyclerView data-change callback ends in couponList.updateEmptyState on the UTIServices screen,
 * whatever range it reports.
 */
package app.uti.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

public class UtiServicesDataObserver extends RecyclerView.AdapterDataObserver {
    /**
     * Must be the screen that owns couponList, since every callback reaches the list through this
     * field.
     */
    public final UTIServices services;

    public UtiServicesDataObserver(UTIServices s) {
        this.services = s;
    }

    @Override public void onChanged() {
        services.couponList.updateEmptyState();
    }

    @Override public void onItemRangeChanged(int a, int b) {
        services.couponList.updateEmptyState();
    }

    @Override public void onItemRangeChanged(int a, int b, Object p) {
        onItemRangeChanged(a, b);
        services.couponList.updateEmptyState();
    }

    @Override public void onItemRangeInserted(int a, int b) {
        services.couponList.updateEmptyState();
    }

    @Override public void onItemRangeRemoved(int a, int b) {
        services.couponList.updateEmptyState();
    }

}
