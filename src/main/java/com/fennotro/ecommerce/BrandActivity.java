/*
 * Lists a brand's products in a two-column grid that loads more items as the user scrolls.
 * onCreate reads the Brand extra and requests a count, and onTotalPages stores that count and
 * loads the first page. Each onProductsLoaded result either builds the adapter (first page) or
 * appends to it. loadedCount, the number of products shown, doubles as the offset for the next
 * loadProducts call, and totalPages is compared with it to decide when to stop. A shimmer
 * placeholder is shown until the first page arrives.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiUrls;
import app.ecommerce.product.Brand;
import app.ecommerce.product.ProductCountRequest;
import app.ecommerce.product.ItemType;
import app.ecommerce.product.ProductAdapter;
import app.ecommerce.product.ProductItem;
import app.ecommerce.product.ProductListListener;
import app.ecommerce.product.ProductPageRequest;
import app.ecommerce.product.TotalPagesListener;

import java.util.ArrayList;
import java.util.HashMap;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

public class BrandActivity extends AppCompatActivity implements TotalPagesListener, ProductListListener {

    public EmptyRecyclerView productsRecycler;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerView;

    public MultiViewAdapter adapter;
    public InfiniteLoadingHelper loadingAdapter;
    /**
     * totalPages is compared with the number of loaded products, so it acts as the total product
     * count. It is 0 until onTotalPages runs.
     */
    public int loadedCount = 0, totalPages = 0;

    public ListSection<ProductItem> productList = new ListSection<>();
    public String brandId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        getSupportActionBar().setTitle(R.string.brand);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productsRecycler = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);

        shimmerView.setVisibility(View.VISIBLE);
        productsRecycler.setVisibility(View.GONE);

        emptyView = findViewById(R.id.empty_view);
        productsRecycler.setEmptyView(emptyView);

        Intent intent = getIntent();
        // Without a Brand extra no request is sent, so the shimmer keeps showing and the list
        // stays hidden.
        if(intent.hasExtra("Brand")) {
            Brand brand = (Brand) intent.getSerializableExtra("Brand");

            brandId = brand.id;
            getSupportActionBar().setTitle(brand.name);

            shimmerView.setVisibility(View.VISIBLE);
            productsRecycler.setVisibility(View.GONE);

            new ProductCountRequest(BrandActivity.this, BrandActivity.this, ItemType.BRAND.toString(), brandId, BrandActivity.this, false).send();
        }
    }

    /**
     * Uses loadedCount as the offset, so with 20 products shown the next page starts at 20. The
     * reply goes to onProductsLoaded.
     */
    public final void loadProducts() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", AppUtils.encrypt(brandId));
        map.put("type", AppUtils.encrypt(ItemType.BRAND.toString()));
        map.put("offset", AppUtils.encrypt(String.valueOf(loadedCount)));

        new ProductPageRequest(BrandActivity.this, BrandActivity.this, ApiUrls.GET_PRODUCTS, map, BrandActivity.this, false).send();
    }

    @Override
    public void onTotalPages(Integer totalPages) {
        this.totalPages = totalPages;

        loadProducts();
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductItem> products) {
        // loadedCount is 0 only before the first page is added, so the adapter, grid and loading
        // helper are built once here. Later pages take the else branch, which needs loadingAdapter
        // to exist already.
        if (loadedCount == 0) {
            adapter = new MultiViewAdapter();
            productsRecycler.setAdapter(adapter);

            // The adapter's span lookup and span count are wired to this two-column grid, so item
            // widths follow the adapter.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());

            productsRecycler.setHasFixedSize(true);
            productsRecycler.setLayoutManager(gridLayoutManager);
            productList = new ListSection<>();
            productList.addAll(products);

            adapter.registerItemBinders(new ProductAdapter(BrandActivity.this, this, R.layout.product_view_2, adapter, productList));
            adapter.setSpanCount(gridLayoutManager.getSpanCount());
            adapter.addSection(productList);

            // Loads the next page while fewer products than the total are shown
            loadingAdapter = new InfiniteLoadingHelper(productsRecycler, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int i) {
                    if (productList.size() < totalPages) {
                        loadProducts();
                    }
                }
            };
            adapter.setInfiniteLoadingHelper(loadingAdapter);
            // Every kind of change calls updateEmptyState, so emptyView follows whether the list
            // has items.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    productsRecycler.updateEmptyState();
                }
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    productsRecycler.updateEmptyState();
                }
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    onItemRangeChanged(positionStart, itemCount);
                    productsRecycler.updateEmptyState();
                }
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    productsRecycler.updateEmptyState();
                }
                @Override
                public void onItemRangeRemoved(int fromPosition, int toPosition) {
                    productsRecycler.updateEmptyState();
                }
            });
        } else {
            // Appends the new page and marks it done, so the helper can request the next page on
            // further scrolling.
            productList.addAll(products);
            loadingAdapter.markCurrentPageLoaded();
            adapter.notifyDataSetChanged();
        }
        // With a total of 25 and pages of 10, for example, offsets 0, 10 and 20 are loaded. After
        // the third page loadedCount is 25, which ends loading below.
        loadedCount = productList.size();
        productsRecycler.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
        // The loading footer is hidden when a page comes back empty or the count reaches the
        // total; if the count request failed, the total stays 0 and only an empty page ends it.
        if (products.isEmpty() || (totalPages > 0 && loadedCount >= totalPages)) {
            loadingAdapter.markAllPagesLoaded();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
