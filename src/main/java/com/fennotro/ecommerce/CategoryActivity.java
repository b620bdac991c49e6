/*
 * Shows one category's sub categories and a paged two-column product grid. With both "CategoryID"
 * and "CategoryName" extras, onCreate fetches sub categories (shown by showSubCategories) and
 * sends a ProductCountRequest; onTotalPages stores the count and loads the first page.
 * onProductsLoaded builds the adapter on the first page and appends later pages, and the
 * InfiniteLoadingHelper calls loadProducts while fewer products are held than the count.
 * productOffset, set to the number of products held, is both the first-page marker and the offset
 * of the next request.
 */
package com.fennotro.ecommerce;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.AppUtils;
import app.shop.ui.SubCategoryOpenListener;
import app.ecommerce.product.ProductCountRequest;
import app.ecommerce.product.ItemType;
import app.ecommerce.product.ProductItem;
import app.ecommerce.product.ProductAdapter;
import app.ecommerce.product.ProductListListener;
import app.ecommerce.product.ProductPageRequest;
import app.ecommerce.product.SubCategoryItem;
import app.ecommerce.product.SubCategoryListener;
import app.ecommerce.product.SubCategoryLoader;
import app.ecommerce.product.TotalPagesListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import mva2.adapter.ItemBinder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

public class CategoryActivity extends AppCompatActivity implements SubCategoryListener, TotalPagesListener, ProductListListener {

    public LinearLayout subCategoriesContainer;

    public EmptyRecyclerView productsList;
    public RelativeLayout emptyView;
    /**
     * productOffset is the number of products already held and is sent as the next request's
     * offset; totalProducts comes from onTotalPages and caps further loading.
     */
    public int productOffset = 0, totalProducts = 0;
    public ListSection<ProductItem> products = new ListSection<>();
    public MultiViewAdapter productAdapter;
    public InfiniteLoadingHelper endlessScrollListener;
    public ShimmerFrameLayout productsShimmer, subCategoriesShimmer;

    /**
     * Stays "0" when the extras are missing, in which case nothing is requested.
     */
    public String categoryID = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        getSupportActionBar().setTitle(R.string.category);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        subCategoriesContainer = findViewById(R.id.llSubCategory);
        productsList = findViewById(R.id.rvProducts);
        productsShimmer = findViewById(R.id.shimmer_products_view);
        subCategoriesShimmer = findViewById(R.id.shimmer_sub_category_view);
        emptyView = findViewById(R.id.empty_view);

        // The empty view follows the updateEmptyState calls made by the adapter observer
        // registered in onProductsLoaded.
        productsList.setEmptyView(emptyView);

        Intent intent = getIntent();
        // Both extras are required; otherwise the screen keeps its default title and loads
        // nothing.
        if (intent.hasExtra("CategoryID") && intent.hasExtra("CategoryName")) {
            categoryID = intent.getStringExtra("CategoryID");
            String categoryName = intent.getStringExtra("CategoryName");
            getSupportActionBar().setTitle(categoryName);

            subCategoriesShimmer.setVisibility(View.VISIBLE);
            subCategoriesContainer.setVisibility(View.GONE);

            HashMap<String, String> params = new HashMap<>();
            params.put("category_id", AppUtils.encrypt(categoryID));
            new SubCategoryLoader(this, this, ApiEndpoints.SUB_CATEGORIES_URL, params, this, Boolean.FALSE).fetch();

            productsShimmer.setVisibility(View.VISIBLE);
            productsList.setVisibility(View.GONE);
            // Products are not requested here; the first page request waits for the count in
            // onTotalPages.
            new ProductCountRequest(this, this, ItemType.CATEGORY.toString(), categoryID, this, Boolean.FALSE).send();
        }
    }

    @Override
    public void showSubCategories(ArrayList<SubCategoryItem> subCategories) {
        subCategoriesContainer.removeAllViews();
        for (int i = 0; i < subCategories.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.sub_category_view_1, null);

            ImageView ivSubCategoryImage = view.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategoryName = view.findViewById(R.id.tvSubCategoryName);

            SubCategoryItem subCategory = subCategories.get(i);

            tvSubCategoryName.setText(subCategory.name);
            AppUtils.loadImage(this, ivSubCategoryImage, subCategory.image);

            // Each row opens its own sub category through SubCategoryOpenListener.
            view.setOnClickListener(new SubCategoryOpenListener(this, subCategory));
            subCategoriesContainer.addView(view);
        }

        subCategoriesShimmer.setVisibility(View.GONE);
        subCategoriesContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductItem> resultProducts) {
        // Zero means no products are held yet, so this is the first page; an empty first page
        // leaves it at zero.
        if (productOffset == 0) {
            // First page: set up the adapter, the two-column grid and the load-more footer
            productAdapter = new MultiViewAdapter();
            productsList.setAdapter(productAdapter);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            // The adapter supplies the span lookup so it decides how many columns each item takes,
            // and setSpanCount below tells it the grid has two.
            gridLayoutManager.setSpanSizeLookup(productAdapter.getSpanSizeLookup());
            productsList.setHasFixedSize(true);
            productsList.setLayoutManager(gridLayoutManager);

            products = new ListSection<>();
            products.addAll(resultProducts);

            // A single binder renders every ProductItem with product_view_2 and is also given the
            // adapter and the section.
            ItemBinder[] binders = {new ProductAdapter(this, this, R.layout.product_view_2, productAdapter, products)};
            productAdapter.registerItemBinders(binders);

            productAdapter.setSpanCount(gridLayoutManager.getSpanCount());
            productAdapter.addSection(products);

            // Called by the helper when the list needs its next page; the guard stops requests
            // once the held count reaches totalProducts, and a zero total means no further page is
            // requested.
            endlessScrollListener = new InfiniteLoadingHelper(productsList, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int i) {
                    if (products.size() < totalProducts) {
                        loadProducts();
                    }
                }
            };
            productAdapter.setInfiniteLoadingHelper(endlessScrollListener);

            // Keep the empty view in step with the adapter contents
            productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    productsList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    productsList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    // The payload variant delegates to the two-argument one.
                    onItemRangeChanged(positionStart, itemCount);
                    productsList.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    productsList.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    productsList.updateEmptyState();
                }
            });
        } else {
            // Later pages are appended to the same section, the helper is told the page finished
            // so it can ask for another, and the whole adapter is refreshed.
            products.addAll(resultProducts);
            endlessScrollListener.markCurrentPageLoaded();
            productAdapter.notifyDataSetChanged();
        }
        // Example: if each page held 20 and the total were 45, the offsets sent would be 0, 20 and
        // 40, and after the third page offset 45 ≥ 45 stops loading.
        productOffset = products.size();

        productsList.setVisibility(View.VISIBLE);
        productsShimmer.setVisibility(View.GONE);

        // Once every product is loaded, or a page comes back empty, the load-more footer is
        // stopped.
        if (resultProducts.isEmpty() || (totalProducts > 0 && productOffset >= totalProducts)) {
            endlessScrollListener.markAllPagesLoaded();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        // Each parameter is encrypted; the offset is sent as the decimal text of productOffset.
        params.put("id", AppUtils.encrypt(categoryID));
        params.put("type", AppUtils.encrypt(ItemType.CATEGORY.toString()));
        params.put("offset", AppUtils.encrypt(String.valueOf(productOffset)));

        ProductPageRequest productPageRequest = new ProductPageRequest(this, this, ApiEndpoints.PRODUCTS_URL, params, this, Boolean.FALSE);
        productPageRequest.send();
    }

    @Override
    public void onTotalPages(Integer total) {
        // The value is treated as a product count and compared with products.size(), not as a
        // number of pages.
        totalProducts = total;
        // The first page is requested only after the count is known, so the stop check in
        // onProductsLoaded has a total to compare against.
        loadProducts();
    }
}
