/*
 * Shows the brands of one sub-category as tappable views and its products in a paged two-column
 * grid. onCreate reads the SubCategory extra and sends two requests with this activity as
 * listener: a brand list, parsed in onResponse, and a product count for the SUBCATEGORY type.
 * onTotalPages stores that count and asks for the first page through loadMoreProducts.
 * onProductsLoaded builds the grid on offset 0, appends later pages and sets offset to the number
 * of products held. The loading footer requests more while fewer than totalCount are shown.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.ResponseListener;
import app.shop.ui.BrandClickListener;
import app.ecommerce.product.Brand;
import app.ecommerce.product.ProductItem;
import app.ecommerce.product.ProductAdapter;
import app.ecommerce.product.ItemType;
import app.ecommerce.product.ProductPageRequest;
import app.ecommerce.product.ProductCountRequest;
import app.ecommerce.product.TotalPagesListener;
import app.ecommerce.product.ProductListListener;
import app.ecommerce.product.SubCategoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import mva2.adapter.ItemBinder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

public class SubCategoryActivity extends AppCompatActivity implements ResponseListener, TotalPagesListener, ProductListListener {

    public LinearLayout brandsContainer;
    public EmptyRecyclerView productsRecycler;
    public ShimmerFrameLayout loadingShimmer;
    public RelativeLayout emptyView;

    /**
     * offset counts the products held and is sent as the next page start. totalCount stays 0 until
     * onTotalPages stores the server's total.
     */
    public int offset = 0, totalCount = 0;
    public InfiniteLoadingHelper endlessScrollListener;
    public MultiViewAdapter productAdapter;
    public ListSection<ProductItem> productList = new ListSection<>();
    /**
     * Sent as the id of every page request; it stays "0" if the screen was opened without a
     * SubCategory extra.
     */
    public String subCategoryId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        // The generic title is set first and replaced with the sub-category's name once the extra
        // is read.
        getSupportActionBar().setTitle(R.string.sub_category);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        brandsContainer = findViewById(R.id.llBrands);
        productsRecycler = findViewById(R.id.rvProducts);
        loadingShimmer = findViewById(R.id.shimmer_products_view);
        emptyView = findViewById(R.id.empty_view);

        productsRecycler.setEmptyView(emptyView);

        Intent intent = getIntent();
        // Without this extra no brand, count or page request is sent, so the grid is never filled.
        if (intent.hasExtra("SubCategory")) {
            // The extra must hold a SubCategoryItem, whose id keys both the brand request and the
            // product requests.
            SubCategoryItem subCategory = (SubCategoryItem) intent.getSerializableExtra("SubCategory");
            subCategoryId = subCategory.id;
            getSupportActionBar().setTitle(subCategory.name);

            HashMap<String, String> params = new HashMap<>();
            params.put("sub_category_id", AppUtils.encrypt(subCategory.id));
            new ApiRequest(this, this, ApiUrls.BRANDS_URL, params, this, false).send();
            // The shimmer covers the hidden grid until the first page arrives in onProductsLoaded.
            loadingShimmer.setVisibility(View.VISIBLE);
            productsRecycler.setVisibility(View.GONE);

            // Asks for the product total for this sub-category. The activity is passed as
            // listener, and its onTotalPages loads the first page.
            new ProductCountRequest(this, this, ItemType.SUBCATEGORY.toString(), subCategoryId, this, false).send();
        }
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            ArrayList<Brand> x = new ArrayList<>();
            // A parse failure is caught, so brands read before the bad element are still shown.
            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each element must carry brand_id, brand_name and brand_img. getString throws
                    // when one is missing, which ends parsing at that element.
                    String id = jsonObject.getString("brand_id"), name = jsonObject.getString("brand_name"),
                            imageUrl = jsonObject.getString("brand_img");

                    x.add(new Brand(id, name, imageUrl));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Old brand views are removed first, so a repeated response does not stack duplicates.
            brandsContainer.removeAllViews();
            for (int i = 0; i < x.size(); i++) {
                // Inflated with no parent, so the root layout parameters from brand_view are not
                // applied, and addView gives the view the container's defaults.
                View brandView = LayoutInflater.from(this).inflate(R.layout.brand_view, null);
                ImageView ivBrandImage = brandView.findViewById(R.id.ivBrandImage);
                TextView tvBrandName = brandView.findViewById(R.id.tvBrandName);

                Brand brand = x.get(i);
                tvBrandName.setText(brand.name);

                AppUtils.loadThumbnail(this, ivBrandImage, brand.imageUrl);
                // Each view gets its own listener carrying its Brand.
                brandView.setOnClickListener(new BrandClickListener(this, brand));

                brandsContainer.addView(brandView);
            }
        }
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductItem> products) {
        // An offset of 0 marks the first page: a new adapter, two-column grid, binder, paging
        // helper and empty-state observer are built, and the list is replaced.
        if (offset == 0) {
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

            endlessScrollListener = new InfiniteLoadingHelper(productsRecycler, R.layout.item_loading) {
                // Called when the loading footer is reached
                @Override
                public void onLoadNextPage(int i) {
                    // No page is requested while totalCount is 0, so paging needs onTotalPages to
                    // have run.
                    if (productList.size() < totalCount) {
                        loadMoreProducts();
                    }
                }
            };
            productAdapter.setInfiniteLoadingHelper(endlessScrollListener);

            // Each change notification re-checks the empty state, so the empty view tracks the
            // item count.
            productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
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
                public void onItemRangeInserted(int fromPosition, int toPosition) {
                    productsRecycler.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    productsRecycler.updateEmptyState();
                }
            });
        } else {
            // Later pages are appended, and markCurrentPageLoaded lets the footer trigger the next
            // request.
            productList.addAll(products);
            endlessScrollListener.markCurrentPageLoaded();
            productAdapter.notifyDataSetChanged();
        }

        // The count held becomes the next offset, and paging ends once it reaches totalCount or a
        // page comes back empty.
        offset = productList.size();
        productsRecycler.setVisibility(View.VISIBLE);
        loadingShimmer.setVisibility(View.GONE);

        // With totalCount 30, a second page of 10 after 20 makes offset 30 and stops paging. A
        // page of zero items also stops it, even below the total.
        if (products.isEmpty() || (totalCount > 0 && offset >= totalCount)) {
            endlessScrollListener.markAllPagesLoaded();
        }
    }

    /**
     * Sends the encrypted sub-category id, the SUBCATEGORY type and the current offset, so each
     * call asks for the products after those already held.
     */
    public final void loadMoreProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encrypt(subCategoryId));
        params.put("type", AppUtils.encrypt(ItemType.SUBCATEGORY.toString()));
        params.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        new ProductPageRequest(this, this, ApiUrls.PRODUCTS_URL, params, this, false).send();
    }

    @Override
    public void onTotalPages(Integer totalCount) {
        // Stored before the first request, so onProductsLoaded and the footer check compare
        // against the server's total.
        this.totalCount = totalCount;
        loadMoreProducts();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
