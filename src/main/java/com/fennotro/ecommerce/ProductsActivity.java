/*
 * Shows a two-column grid of products passed in the launching Intent, titled with its "Title"
 * extra. Both "Title" and "ProductList" must be present. Otherwise the shimmer placeholder stays
 * visible and the list stays hidden. No network request is made, so the screen shows exactly the
 * list it was given.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import app.shop.ui.ProductsAdapterObserver;
import app.ecommerce.product.ProductAdapter;
import app.ecommerce.product.ProductItem;
import mva2.adapter.ItemBinder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class ProductsActivity extends AppCompatActivity {

    public EmptyRecyclerView productsList;
    public ListSection<ProductItem> productsData;
    public MultiViewAdapter adapter;
    public ShimmerFrameLayout shimmerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        getSupportActionBar().setTitle(R.string.products);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productsList = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        // The shimmer covers the list until the adapter is ready.
        shimmerView.setVisibility(View.VISIBLE);
        productsList.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("Title") && intent.hasExtra("ProductList")) {
            String title = intent.getStringExtra("Title");
            getSupportActionBar().setTitle(title);

            // An unchecked cast. The extra must hold an ArrayList of ProductItem, or a
            // ClassCastException occurs when items are read from it.
            ArrayList<ProductItem> items = (ArrayList<ProductItem>) intent.getSerializableExtra("ProductList");

            adapter = new MultiViewAdapter();
            productsList.setAdapter(adapter);
            // Two-column grid
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            // The adapter's span lookup decides how many of the 2 columns each item takes.
            manager.setSpanSizeLookup(adapter.getSpanSizeLookup());
            productsList.setHasFixedSize(true);
            productsList.setLayoutManager(manager);
            productsData = new ListSection<>();
            productsData.addAll(items);
            ProductAdapter productAdapter = new ProductAdapter(this, this, R.layout.product_view_2, adapter, productsData);
            adapter.registerItemBinders(new ItemBinder[] { productAdapter });
            // The adapter's span count has to match the manager's 2 for its span lookup to agree
            // with the grid.
            adapter.setSpanCount(manager.getSpanCount());
            adapter.addSection(productsData);

            RecyclerView.AdapterDataObserver observer = new ProductsAdapterObserver(this);
            adapter.registerAdapterDataObserver(observer);

            // Swaps the placeholder for the filled list.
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
