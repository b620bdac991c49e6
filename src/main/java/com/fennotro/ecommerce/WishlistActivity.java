package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import b.b.c.i_2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.common.ApiUrls;
import app.shop.ui.WishlistDataObserver;
import app.ecommerce.product.ProductItem;
import app.main.shop.product.ProductSection;
import app.ecommerce.product.ProductPageRequest;
import app.ecommerce.product.ProductListListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Wishlist screen: loads the whole wishlist in one request, without paging.
 */
public class WishlistActivity extends i_2 implements ProductListListener {

    public EmptyRecyclerView productsRecycler;
    public ShimmerFrameLayout loadingShimmer;
    public RelativeLayout emptyView;

    public l.a.e_2 productAdapter;
    public l.a.d_2<ProductItem> productList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        getSupportActionBar().s(R.string.my_wishlist);
        getSupportActionBar().q(true);
        getSupportActionBar().n(true);

        productsRecycler = findViewById(R.id.rvProducts);
        loadingShimmer = findViewById(R.id.shimmer_products_view);
        emptyView = findViewById(R.id.empty_view);

        productsRecycler.setEmptyView(emptyView);
        loadingShimmer.setVisibility(View.VISIBLE);
        productsRecycler.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        // Sends an empty parameter map and does no paging, so every wishlist product arrives in a
        // single response.
        new ProductPageRequest(this, this, ApiUrls.WISHLIST_URL, params, this, false).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductItem> products) {
        // Each response rebuilds the adapter and list from scratch instead of appending, so a
        // repeated callback replaces the grid.
        productAdapter = new l.a.e_2();
        productsRecycler.setAdapter(productAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.Y = productAdapter.j;
        productsRecycler.setHasFixedSize(true);
        productsRecycler.setLayoutManager(layoutManager);

        productList = new l.a.d_2<>();
        productList.o(products);
        Collections.addAll(productAdapter.d, new l.a.a_2[]{new ProductSection(this, this, R.layout.product_view_2, productAdapter, productList)});
        productAdapter.l(layoutManager.T);
        productAdapter.h(productList);

        // This observer is used in place of the inline one on the paged screens.
        productAdapter.a.registerObserver(new WishlistDataObserver(this));

        productsRecycler.setVisibility(View.VISIBLE);
        loadingShimmer.setVisibility(View.GONE);
    }
}
