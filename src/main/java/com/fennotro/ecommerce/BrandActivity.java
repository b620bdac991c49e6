package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b.c.i_2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.core.common.AppUtils;
import app.common.ApiUrls;
import app.ecommerce.product.Brand;
import app.ecommerce.product.BrandRequest;
import app.ecommerce.product.ItemType;
import app.ecommerce.product.ProductAdapter;
import app.ecommerce.product.ProductItem;
import app.ecommerce.product.ProductListListener;
import app.ecommerce.product.ProductPageRequest;
import app.ecommerce.product.TotalPagesListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the products of one brand in a two-column grid and loads further pages while the user
 * scrolls.
 */
public class BrandActivity extends i_2 implements TotalPagesListener, ProductListListener {

    public EmptyRecyclerView productsRecycler;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerView;

    public l.a.e_2 adapter;
    public l.a.j.a_2 loadingAdapter;
    public int loadedCount = 0, totalPages = 0;

    public l.a.d_2<ProductItem> productList = new l.a.d_2<>();
    public String brandId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        getSupportActionBar().s(R.string.brand);
        getSupportActionBar().q(true);
        getSupportActionBar().n(true);

        productsRecycler = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);

        shimmerView.setVisibility(View.VISIBLE);
        productsRecycler.setVisibility(View.GONE);

        emptyView = findViewById(R.id.empty_view);
        productsRecycler.setEmptyView(emptyView);

        Intent intent = getIntent();
        if(intent.hasExtra("Brand")) {
            Brand brand = (Brand) intent.getSerializableExtra("Brand");

            brandId = brand.id;
            getSupportActionBar().t(brand.name);

            shimmerView.setVisibility(View.VISIBLE);
            productsRecycler.setVisibility(View.GONE);

            // The brand request reports the total through setTotalPages, which then starts loading
            // the first page.
            new BrandRequest(BrandActivity.this, BrandActivity.this, ItemType.BRAND.toString(), brandId, BrandActivity.this, false).send();
        }
    }

    public final void loadProducts() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", AppUtils.encrypt(brandId));
        map.put("type", AppUtils.encrypt(ItemType.BRAND.toString()));
        // The offset is the number of products already loaded, so each request continues after the
        // last item received.
        map.put("offset", AppUtils.encrypt(String.valueOf(loadedCount)));

        new ProductPageRequest(BrandActivity.this, BrandActivity.this, ApiUrls.GET_PRODUCTS, map, BrandActivity.this, false).send();
    }

    @Override
    public void setTotalPages(Integer totalPages) {
        this.totalPages = totalPages;

        loadProducts();
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductItem> products) {
        // The first batch sets up the adapter, the grid and the loading footer. Later batches only
        // append to the list.
        if (loadedCount == 0) {
            adapter = new l.a.e_2();
            productsRecycler.setAdapter(adapter);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.Y = adapter.j;

            productsRecycler.setHasFixedSize(true);
            productsRecycler.setLayoutManager(gridLayoutManager);
            productList = new l.a.d_2<>();
            productList.o(products);

            adapter.d.add(new ProductAdapter(BrandActivity.this, this, R.layout.product_view_2, adapter, productList));
            adapter.l(gridLayoutManager.T);
            adapter.h(productList);

            // Loads the next page while fewer products than the total are shown
            loadingAdapter = new l.a.j.a_2(productsRecycler, R.layout.item_loading) {
                @Override
                public void c(int i) {
                    // totalPages is compared against the number of loaded items, so it acts as a
                    // total item count.
                    if (productList.p() < totalPages) {
                        loadProducts();
                    }
                }
            };
            adapter.k(loadingAdapter);
            adapter.a.registerObserver(new RecyclerView.g_2() {
                @Override
                public void a() {
                    productsRecycler.checkIfEmpty();
                }
                @Override
                public void b(int positionStart, int itemCount) {
                    productsRecycler.checkIfEmpty();
                }
                @Override
                public void c(int positionStart, int itemCount, Object payload) {
                    b(positionStart, itemCount);
                    productsRecycler.checkIfEmpty();
                }
                @Override
                public void d(int positionStart, int itemCount) {
                    productsRecycler.checkIfEmpty();
                }
                @Override
                public void e(int fromPosition, int toPosition) {
                    productsRecycler.checkIfEmpty();
                }
            });
        } else {
            productList.o(products);
            loadingAdapter.b();
            adapter.a.b();
        }
        // loadedCount is updated after the list changes, so the next request asks for the items
        // after these.
        loadedCount = productList.p();
        productsRecycler.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
        // The loading footer is hidden only when the count matches the total exactly. If the
        // server returns more items than the total, it stays visible.
        if (loadedCount == totalPages) {
            loadingAdapter.a();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
