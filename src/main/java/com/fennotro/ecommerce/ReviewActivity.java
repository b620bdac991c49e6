/*
 * Shows every review of one product in a vertical list that loads more pages as the user scrolls.
 * onCreate sends the first request for the "ProductID" extra. showReviews either builds the list
 * on its first call or appends later pages. loadMoreReviews asks for the next page using
 * loadedCount as the offset. loadedCount and totalCount, together with whether a page came back
 * empty, decide when paging stops.
 */
package com.fennotro.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.ecommerce.product.ReviewAdapter;
import app.ecommerce.product.ReviewItem;
import app.ecommerce.product.ReviewListener;
import app.ecommerce.product.ReviewPageListener;
import app.ecommerce.product.ReviewPageRequest;
import app.ecommerce.product.ReviewRequest;
import app.ecommerce.product.ReviewType;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import mva2.adapter.util.InfiniteLoadingHelper;

public class ReviewActivity extends AppCompatActivity implements ReviewPageListener, ReviewListener {

    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView reviewsList;
    public MultiViewAdapter adapter;
    public InfiniteLoadingHelper loadMoreListener;
    public ListSection<ReviewItem> reviewData = new ListSection<>();
    public String productId = "";
    /**
     * Number of reviews already in reviewData. Zero marks the next showReviews call as the first
     * page.
     */
    public int loadedCount = 0;
    public int totalCount = 0;

    @Override
    public void showReviews(ArrayList<ReviewItem> items) {
        // A first page that comes back empty leaves loadedCount at 0, so the next call rebuilds
        // the adapter again.
        if(loadedCount == 0) {
            adapter = new MultiViewAdapter();
            reviewsList.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
            reviewsList.setHasFixedSize(true);
            reviewsList.setLayoutManager(manager);
            reviewData = new ListSection<>();
            reviewData.addAll(items);
            ReviewAdapter reviewAdapter = new ReviewAdapter(this, this, R.layout.review_1);
            adapter.registerItemBinders(reviewAdapter);
            adapter.addSection(reviewData);

            // Loads the next page while fewer reviews than the total are shown
            loadMoreListener = new InfiniteLoadingHelper(reviewsList, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int position) {
                    // A further page is requested only while fewer reviews are held than
                    // totalCount. With totalCount at 0 this never requests one.
                    if(reviewData.size() < totalCount) {
                        loadMoreReviews();
                    }
                }
            };
            adapter.setInfiniteLoadingHelper(loadMoreListener);

            // Every data change re-checks the empty state, so the list's empty view appears or
            // hides to match the adapter's contents.
            RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reviewsList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    reviewsList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    // The payload variant forwards to the two-argument version above.
                    onItemRangeChanged(positionStart, itemCount);
                    reviewsList.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int fromPosition, int toPosition) {
                    reviewsList.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    reviewsList.updateEmptyState();
                }
            };
            adapter.registerAdapterDataObserver(observer);

        } else {
            // Later pages are appended. markCurrentPageLoaded lets the helper trigger the next
            // page request.
            reviewData.addAll(items);
            loadMoreListener.markCurrentPageLoaded();
            adapter.notifyDataSetChanged();

        }

        // If each page held 10 of 25 reviews, loadedCount would go 10, 20 and then 25, and the
        // last value meets totalCount and stops paging.
        loadedCount = reviewData.size();
        reviewsList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Once everything is loaded, or a page comes back empty, the paging listener is told to
        // stop.
        if(items.isEmpty() || (totalCount > 0 && loadedCount >= totalCount)) {
            loadMoreListener.markAllPagesLoaded();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        getSupportActionBar().setTitle(R.string.ratings_and_reviews);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        reviewsList = findViewById(R.id.rvReview);
        shimmerView = findViewById(R.id.shimmer_review_view);

        Intent intent = getIntent();
        if(intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");
            shimmerView.setVisibility(View.VISIBLE);
            reviewsList.setVisibility(View.GONE);
            // The ReviewRequest is handed to ApiRequest as its response handler. Its productId,
            // context and activity fields supply the request's arguments.
            ReviewRequest request = new ReviewRequest(this, this, productId, this, false);
            HashMap<String, String> params = new HashMap<>();
            // Both values go through AppUtils.encrypt like every other request parameter.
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
        // The offset is the count already loaded, so with 20 reviews shown the request asks from
        // offset "20".
        params.put("offset", AppUtils.encrypt(String.valueOf(loadedCount)));
        new ReviewPageRequest(this, this, ApiEndpoints.REVIEWS, params, this, false).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
