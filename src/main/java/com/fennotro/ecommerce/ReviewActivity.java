package com.fennotro.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b.c.i_2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.core.common.ApiEndpoints;
import app.common.ApiRequest;
import app.core.common.AppUtils;
import app.core.ecommerce.product.ReviewAdapter;
import app.ecommerce.product.ReviewItem;
import app.core.ecommerce.product.ReviewListener;
import app.core.ecommerce.product.ReviewPageListener;
import app.core.ecommerce.product.ReviewPageRequest;
import app.core.ecommerce.product.ReviewRequest;
import app.core.ecommerce.product.ReviewType;
import l.a.d_2;
import l.a.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Shows every review of one product and loads further pages as the list is scrolled.
 */
public class ReviewActivity extends i_2 implements ReviewPageListener, ReviewListener {

    public ShimmerFrameLayout shimmerView;
    public RecyclerView reviewsList;
    public e_2 adapter;
    public l.a.j.a_2 loadMoreListener;
    public d_2<ReviewItem> reviewData = new d_2<>();
    public String productId = "";
    /**
     * Number of reviews shown so far. It is also used as the offset of the next page request.
     */
    public int loadedCount = 0;
    public int totalCount = 0;

    @Override
    public void showReviews(ArrayList<ReviewItem> items) {
        // A loadedCount of 0 means this is the first page, so the adapter, layout and paging
        // listener are built here. Later pages only append data.
        if(loadedCount == 0) {
            adapter = new e_2();
            reviewsList.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(LinearLayout.VERTICAL, false);
            reviewsList.setHasFixedSize(true);
            reviewsList.setLayoutManager(manager);
            reviewData = new d_2<>();
            reviewData.o(items);
            ReviewAdapter reviewAdapter = new ReviewAdapter(this, this, R.layout.review_1);
            Collections.addAll(adapter.d, reviewAdapter);
            adapter.h(reviewData);

            // Loads the next page while fewer reviews than the total are shown
            loadMoreListener = new l.a.j.a_2(reviewsList, R.layout.item_loading) {
                @Override
                public void c(int position) {
                    // Another page is requested only while fewer items than totalCount are loaded.
                    if(reviewData.p() < totalCount) {
                        loadMoreReviews();
                    }
                }
            };
            adapter.k(loadMoreListener);

            RecyclerView.g_2 observer = new RecyclerView.g_2() {
                @Override
                public void a() {
                    reviewsList.R();
                }

                @Override
                public void b(int positionStart, int itemCount) {
                    reviewsList.R();
                }

                @Override
                public void c(int positionStart, int itemCount, Object payload) {
                    b(positionStart, itemCount);
                    reviewsList.R();
                }

                @Override
                public void d(int fromPosition, int toPosition) {
                    reviewsList.R();
                }

                @Override
                public void e(int positionStart, int itemCount) {
                    reviewsList.R();
                }
            };
            adapter.a.registerObserver(observer);

        } else {
            reviewData.o(items);
            loadMoreListener.b();
            adapter.a.b();

        }

        // Updated after every page, so the next request's offset follows on directly from the last
        // loaded item.
        loadedCount = reviewData.p();
        reviewsList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Once everything is loaded, the paging listener is told to stop.
        if(loadedCount == totalCount) {
            loadMoreListener.a();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        getSupportActionBar().s(R.string.ratings_and_reviews);
        getSupportActionBar().q(true);
        getSupportActionBar().n(true);

        reviewsList = findViewById(R.id.rvReview);
        shimmerView = findViewById(R.id.shimmer_review_view);

        Intent intent = getIntent();
        if(intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");
            shimmerView.setVisibility(View.VISIBLE);
            reviewsList.setVisibility(View.GONE);
            // The first request goes to REVIEW_DETAILS with the type and product id and no offset.
            // Later pages go through loadMoreReviews.
            ReviewRequest request = new ReviewRequest(this, this, productId, this, false);
            HashMap<String, String> params = new HashMap<>();
            params.put("type", AppUtils.encrypt(ReviewType.PRODUCT.toString()));
            params.put("product_id", AppUtils.encrypt(request.productId));
            Context context = request.context;
            Activity activity = request.activity;
            new ApiRequest(context, activity, ApiEndpoints.REVIEW_DETAILS, params, request, false).send();
        }
    }

    public final void loadMoreReviews() {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", AppUtils.encrypt(productId));
        // Example: with 10 reviews already shown, the offset sent is 10.
        params.put("offset", AppUtils.encrypt(String.valueOf(loadedCount)));
        new ReviewPageRequest(this, this, ApiEndpoints.REVIEWS, params, this, false).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
