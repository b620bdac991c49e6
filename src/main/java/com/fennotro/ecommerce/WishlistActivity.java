/*
 * Shows the wishlist as a two-column product grid loaded by a single request. onCreate hides the
 * grid behind the shimmer and sends a ProductPageRequest to the wishlist URL, passing this
 * activity as listener. onProductsLoaded then builds a fresh adapter and list each time it runs
 * and swaps the shimmer for the grid. There is no paging here, and adapter changes are reported to
 * a WishlistDataObserver that is given this activity.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.common.ApiUrls;
import app.shop.ui.WishlistDataObserver;
import app.ecommerce.product.ProductItem;
import app.ecommerce.product.ProductAdapter;
import app.ecommerce.product.ProductPageRequest;
import app.ecommerce.product.ProductListListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import mva2.adapter.ItemBinder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;

public class WishlistActivity extends AppCompatActivity implements ProductListListener {

    public EmptyRecyclerView productsRecycler;
    public ShimmerFrameLayout loadingShimmer;
    public RelativeLayout emptyView;

    public MultiViewAdapter productAdapter;
    /**
     * Null until the first onProductsLoaded call; each call replaces it with the latest full list.
     */
    public ListSection<ProductItem> productList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        getSupportActionBar().setTitle(R.string.my_wishlist);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productsRecycler = findViewById(R.id.rvProducts);
        loadingShimmer = findViewById(R.id.shimmer_products_view);
        emptyView = findViewById(R.id.empty_view);

        // Registered before loading, so the empty view can appear when the wishlist comes back
        // with no items.
        productsRecycler.setEmptyView(emptyView);
        loadingShimmer.setVisibility(View.VISIBLE);
        productsRecycler.setVisibility(View.GONE);

        // The request carries an empty parameter map; only the URL differs from the product page
        // requests.
        HashMap<String, String> params = new HashMap<>();
        new ProductPageRequest(this, this, ApiUrls.WISHLIST_URL, params, this, false).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductItem> products) {
        // Everything is rebuilt on every call, so a second delivery replaces the grid rather than
        // appending to it.
        productAdapter = new MultiViewAdapter();
        productsRecycler.setAdapter(productAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(productAdapter.getSpanSizeLookup());
        productsRecycler.setHasFixedSize(true);
        productsRecycler.setLayoutManager(layoutManager);

        productList = new ListSection<>();
        productList.addAll(products);
        productAdapter.registerItemBinders(new ItemBinder[]{new ProductAdapter(this, this, R.layout.product_view_2, productAdapter, productList)});
        productAdapter.setSpanCount(layoutManager.getSpanCount());
        productAdapter.addSection(productList);

        productAdapter.registerAdapterDataObserver(new WishlistDataObserver(this));

        // The grid replaces the shimmer only after the products are bound.
        productsRecycler.setVisibility(View.VISIBLE);
        loadingShimmer.setVisibility(View.GONE);
    }
}
