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

import b.b.c.i_2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.main.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.ResponseListener;
import app.shop.ui.BrandClickListener;
import app.ecommerce.product.Brand;
import app.ecommerce.product.ProductItem;
import app.main.shop.product.ProductSection;
import app.ecommerce.product.ItemType;
import app.ecommerce.product.ProductPageRequest;
import app.main.shop.product.ProductCountRequest;
import app.ecommerce.product.TotalPagesListener;
import app.ecommerce.product.ProductListListener;
import app.main.shop.product.SubCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subcategory screen: shows the subcategory's brands in a row and its products as a paged grid.
 */
public class SubCategoryActivity extends i_2 implements ResponseListener, TotalPagesListener, ProductListListener {

    public LinearLayout brandsContainer;
    public EmptyRecyclerView productsRecycler;
    public ShimmerFrameLayout loadingShimmer;
    public RelativeLayout emptyView;

    public int offset = 0, totalCount = 0;
    public l.a.j.a_2 endlessScrollListener;
    public l.a.e_2 productAdapter;
    public l.a.d_2<ProductItem> productList = new l.a.d_2<>();
    /**
     * Stays "0" when the intent has no SubCategory extra. In that case no request is sent and the
     * shimmer is not shown.
     */
    public String subCategoryId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        getSupportActionBar().s(R.string.sub_category);
        getSupportActionBar().q(true);
        getSupportActionBar().n(true);

        brandsContainer = findViewById(R.id.llBrands);
        productsRecycler = findViewById(R.id.rvProducts);
        loadingShimmer = findViewById(R.id.shimmer_products_view);
        emptyView = findViewById(R.id.empty_view);

        productsRecycler.setEmptyView(emptyView);

        Intent intent = getIntent();
        if (intent.hasExtra("SubCategory")) {
            SubCategory subCategory = (SubCategory) intent.getSerializableExtra("SubCategory");
            subCategoryId = subCategory.id;
            getSupportActionBar().t(subCategory.name);

            HashMap<String, String> params = new HashMap<>();
            params.put("sub_category_id", AppUtils.encrypt(subCategory.id));
            // The brands request and the product count request run in parallel. Both deliver their
            // results to this activity through different callbacks.
            new ApiRequest(this, this, ApiUrls.BRANDS_URL, params, this, false).send();
            loadingShimmer.setVisibility(View.VISIBLE);
            productsRecycler.setVisibility(View.GONE);

            new ProductCountRequest(this, this, ItemType.SUBCATEGORY.toString(), subCategoryId, this, false).send();
        }
    }

    @Override
    public void onResponse(String response, boolean isNetworkError) {
        if (!isNetworkError) {
            // Brands parsed before a JSON error are still shown. On a network error the current
            // brand row is left as it is.
            ArrayList<Brand> x = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("brand_id"), name = jsonObject.getString("brand_name"),
                            imageUrl = jsonObject.getString("brand_img");

                    x.add(new Brand(id, name, imageUrl));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clears the row first so a repeated response replaces the brands instead of
            // duplicating them.
            brandsContainer.removeAllViews();
            for (int i = 0; i < x.size(); i++) {
                View brandView = LayoutInflater.from(this).inflate(R.layout.brand_view, null);
                ImageView ivBrandImage = brandView.findViewById(R.id.ivBrandImage);
                TextView tvBrandName = brandView.findViewById(R.id.tvBrandName);

                Brand brand = x.get(i);
                tvBrandName.setText(brand.name);

                AppUtils.loadThumbnail(this, ivBrandImage, brand.imageUrl);
                brandView.setOnClickListener(new BrandClickListener(this, brand));

                brandsContainer.addView(brandView);
            }
        }
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductItem> products) {
        // Offset 0 means the first page, which builds the adapter, grid and scroll listener. Later
        // pages only append, so they depend on this setup having run.
        if (offset == 0) {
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

            endlessScrollListener = new l.a.j.a_2(productsRecycler, R.layout.item_loading) {
                // Called when the loading footer is reached
                @Override
                public void c(int i) {
                    // Requests another page only while fewer products are loaded than the server's
                    // total.
                    if (productList.p() < totalCount) {
                        loadMoreProducts();
                    }
                }
            };
            productAdapter.k(endlessScrollListener);

            productAdapter.a.registerObserver(new RecyclerView.g_2() {
                @Override
                public void a() {
                    productsRecycler.R();
                }

                @Override
                public void b(int positionStart, int itemCount) {
                    productsRecycler.R();
                }

                @Override
                public void c(int positionStart, int itemCount, Object payload) {
                    b(positionStart, itemCount);
                    productsRecycler.R();
                }

                @Override
                public void d(int fromPosition, int toPosition) {
                    productsRecycler.R();
                }

                @Override
                public void e(int positionStart, int itemCount) {
                    productsRecycler.R();
                }
            });
        } else {
            // Appends the new products, resets the loading footer through b, then notifies the
            // adapter.
            productList.o(products);
            endlessScrollListener.b();
            productAdapter.a.b();
        }

        // The count held becomes the next offset, and paging ends once it equals totalCount
        // exactly.
        offset = productList.p();
        productsRecycler.setVisibility(View.VISIBLE);
        loadingShimmer.setVisibility(View.GONE);

        if (offset == totalCount) {
            endlessScrollListener.a();
        }
    }

    public final void loadMoreProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encrypt(subCategoryId));
        params.put("type", AppUtils.encrypt(ItemType.SUBCATEGORY.toString()));
        params.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        new ProductPageRequest(this, this, ApiUrls.PRODUCTS_URL, params, this, false).send();
    }

    @Override
    public void onTotalPages(Integer totalCount) {
        // The count must be stored before the first page request so the end-of-list check has a
        // limit to compare against.
        this.totalCount = totalCount;
        loadMoreProducts();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
