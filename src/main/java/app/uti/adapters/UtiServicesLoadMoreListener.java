/*
 * Drives infinite scrolling of the UTI coupon list. When the helper asks for the next page,
 * UTIServices.loadCoupons runs only while fewer coupons are loaded than totalCoupons reports.
 */
package app.uti.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

public class UtiServicesLoadMoreListener extends mva2.adapter.util.InfiniteLoadingHelper {
    public final UTIServices utiServices;

    @Override
    public void onLoadNextPage(int n) {
        UTIServices u = utiServices;
        // Load the next page while fewer items than the total are loaded
        if (u.couponItems.size() < u.totalCoupons) {
            u.loadCoupons();
        }
    }

    public UtiServicesLoadMoreListener(UTIServices services,
                                      RecyclerView rv,
                                      int size) {
        // The RecyclerView and size are passed unchanged to InfiniteLoadingHelper.
        super(rv, size);
        this.utiServices = services;
    }
}
