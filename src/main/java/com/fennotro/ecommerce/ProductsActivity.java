package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b.c.i_2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.shop.ui.ProductsAdapterObserver;
import app.ecommerce.product.ProductAdapter;
import app.ecommerce.product.ProductItem;
import l.a.a_2;
import l.a.d_2;
import l.a.e_2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows a product list passed in through the intent as a two-column grid, with no network call.
 */
public class ProductsActivity extends i_2 {

    public RecyclerView productsList;
    public d_2<ProductItem> productsData;
    public e_2 adapter;
    public ShimmerFrameLayout shimmerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        getSupportActionBar().s(R.string.products);
        getSupportActionBar().q(true);
        getSupportActionBar().n(true);

        productsList = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        // The shimmer stays visible unless both extras are present.
        shimmerView.setVisibility(View.VISIBLE);
        productsList.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both "Title" and "ProductList" must be present. ProductList must be a serialized
        // ArrayList of ProductItem.
        if(intent.hasExtra("Title") && intent.hasExtra("ProductList")) {
            String title = intent.getStringExtra("Title");
            getSupportActionBar().t(title);

            ArrayList<ProductItem> items = (ArrayList<ProductItem>) intent.getSerializableExtra("ProductList");

            adapter = new e_2();
            productsList.setAdapter(adapter);
            // Two-column grid
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            manager.Y = adapter.j;
            productsList.setHasFixedSize(true);
            productsList.setLayoutManager(manager);
            productsData = new d_2<>();
            productsData.o(items);
            ProductAdapter productAdapter = new ProductAdapter(this, this, R.layout.product_view_2, adapter, productsData);
            Collections.addAll(adapter.d, new a_2[] { productAdapter });
            adapter.l(manager.T);
            adapter.h(productsData);

            RecyclerView.g_2 observer = new ProductsAdapterObserver(this);
            adapter.a.registerObserver(observer);

            // The list is swapped in for the shimmer only after the adapter and its data are fully
            // set up.
            productsList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
