package app.shop.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

/**
 * Forwards every products adapter change to the products list so it can refresh.
 */
public class ProductsAdapterObserver extends RecyclerView.g_2 {

    private final ProductsActivity activity;

    public ProductsAdapterObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.productsList.onDataChanged();
    }

    @Override
    public void b(int positionStart, int itemCount) {
        activity.productsList.onDataChanged();
    }

    @Override
    public void c(int positionStart, int itemCount, Object payload) {
        // As in the orders observer, b() already refreshes, so a payload change refreshes twice.
        b(positionStart, itemCount);
        activity.productsList.onDataChanged();
    }

    @Override
    public void d(int positionStart, int itemCount) {
        activity.productsList.onDataChanged();
    }

    @Override
    public void e(int positionStart, int itemCount) {
        activity.productsList.onDataChanged();
    }
}
