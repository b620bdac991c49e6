/*
 * Lists the user's orders page by page, filtered by a status picked with chips. Checking a chip
 * resets paging, increments loadGeneration, shows the shimmer and sends an order-count request
 * handled by OrderCountHandler. loadOrders sends the current offset and status, and a response
 * reaches onResponse only if no chip change happened since it was sent. A first page (offset 0)
 * builds a new MultiViewAdapter with the OrdersAdapter binder and an OrdersScrollListener, while
 * later pages are appended to the same section. offset then becomes the number of orders held,
 * which is where the next page starts.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.shop.ui.OrdersAdapterObserver;
import app.shop.ui.OrdersScrollListener;
import app.ecommerce.product.CountType;
import app.ecommerce.product.OrderCodes;
import app.ecommerce.product.OrderCountHandler;
import app.ecommerce.product.OrderItem;
import app.ecommerce.product.OrderListHost;
import app.ecommerce.product.OrdersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import mva2.adapter.ItemBinder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

public class OrdersActivity extends AppCompatActivity implements OrderListHost, ResponseListener {

    public ChipGroup chipGroup;
    public Chip pendingChip, deliveredChip, cancelledChip;
    public EmptyRecyclerView ordersList;
    public ShimmerFrameLayout shimmerView;
    public RelativeLayout emptyView;

    /**
     * Stays null until the first page arrives, hence the null check in the error branch.
     */
    public InfiniteLoadingHelper loadingAdapter;
    public MultiViewAdapter adapter;

    /**
     * Integer status code sent with each request; it stays 0 until a chip is checked.
     */
    public Integer status = 0;
    /**
     * Count of orders already shown; 0 makes the next response rebuild the adapter from scratch.
     */
    public int offset = 0;
    public int totalOrders = 0;
    public ListSection<OrderItem> orderItems = new ListSection<>();
    /**
     * Incremented on every chip change so that responses to earlier requests can be recognised and
     * dropped.
     */
    private int loadGeneration = 0;

    public final void loadOrders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Both values are sent as decimal strings before encryption; offset 20 becomes "20".
        hashMap.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        hashMap.put("status", AppUtils.encrypt(status.toString()));

        // If Pending is switched to Delivered while a Pending page is in flight, the captured 1 no
        // longer equals 2. The late reply is then dropped instead of mixing pending orders into
        // the delivered list or rebuilding the adapter.
        final int generation = loadGeneration;
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response, boolean error) {
                if (generation == loadGeneration) {
                    OrdersActivity.this.onResponse(response, error);
                }
            }
        };

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.ORDERS, hashMap, listener, false);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if(!error) {
            ArrayList<OrderItem> orders = new ArrayList<>();

            // A malformed entry stops parsing but keeps the earlier orders. A response that is not
            // an array yields an empty list, which below marks the list as fully loaded.
            try {
                JSONArray res = new JSONArray(response);

                for (int index = 0; index < res.length(); index++) {
                    JSONObject orderData = res.getJSONObject(index);

                    String orderId = orderData.getString("order_id");
                    String orderNumber = orderData.getString("order_number");
                    String orderDate = orderData.getString("order_date");
                    String orderStatus = orderData.getString("order_status");
                    String totalAmount = orderData.getString("total_amount");

                    orders.add(new OrderItem(orderId, orderNumber, orderDate, orderStatus, totalAmount));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Offset 0 means the first page for the current chip, so the adapter, section, binder,
            // loading helper and observer are all created anew. The old adapter is discarded
            // together with its observer.
            if(offset == 0) {
                adapter = new MultiViewAdapter();
                ordersList.setAdapter(adapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                ordersList.setHasFixedSize(true);
                ordersList.setLayoutManager(layoutManager);

                this.orderItems = new ListSection<>();
                this.orderItems.addAll(orders);

                ItemBinder orderAdapter = new OrdersAdapter(this, this, R.layout.order_view);

                adapter.registerItemBinders(orderAdapter);

                adapter.addSection(orderItems);

                loadingAdapter = new OrdersScrollListener(this, ordersList, R.layout.item_loading);

                adapter.setInfiniteLoadingHelper(loadingAdapter);

                adapter.registerAdapterDataObserver(new OrdersAdapterObserver(this));
            } else {
                // Later pages are appended to the existing section. markCurrentPageLoaded lets the
                // helper ask for another page once the user scrolls again.
                orderItems.addAll(orders);
                loadingAdapter.markCurrentPageLoaded();
                adapter.notifyDataSetChanged();
            }

            // If the first page has 10 orders, offset becomes 10; a second page of 10 makes it 20,
            // the start sent with the next request.
            offset = orderItems.size();

            ordersList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);

            // An empty page, or reaching the reported total, counts as fully loaded; totalOrders is
            // reset to 0 on each chip change, and then only an empty page ends the list.
            if(orders.isEmpty() || (totalOrders > 0 && offset >= totalOrders)) {
                loadingAdapter.markAllPagesLoaded();
            }
        } else {
            // On error the list is still revealed and the current page is released, so scrolling
            // can try again; before any page has loaded there is no helper to release.
            ordersList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
            if (loadingAdapter != null)
                loadingAdapter.markCurrentPageLoaded();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request 9876 checks the cancelled chip. If that chip was not already
        // checked, the chip listener resets paging and reloads that status.
        if(requestCode == 9876 && resultCode == RESULT_OK) {
            cancelledChip.setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        getSupportActionBar().setTitle(R.string.orders);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chipGroup = findViewById(R.id.chipGroup);
        pendingChip = findViewById(R.id.chipPending);
        deliveredChip = findViewById(R.id.chipDelivered);
        cancelledChip = findViewById(R.id.chipCancelled);
        ordersList = findViewById(R.id.rvOrders);
        shimmerView = findViewById(R.id.shimmer_orders_view);
        emptyView = findViewById(R.id.empty_view);
        ordersList.setEmptyView(emptyView);

        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // The counters are reset before any request is sent, so the next onResponse takes
                // the offset 0 path.
                offset = 0;
                totalOrders = 0;
                loadGeneration++;

                // If checkedId matches no chip, for example when the selection is cleared, status
                // keeps the previous chip's value and the request reuses it.
                Chip chip = group.findViewById(checkedId);
                if (chip == pendingChip) {
                    status = OrderCodes.CODE_ONE;
                } else if (chip == deliveredChip) {
                    status = OrderCodes.CODE_TWO;
                } else if (chip == cancelledChip) {
                    status = OrderCodes.CODE_THREE;
                }

                shimmerView.setVisibility(View.VISIBLE);
                ordersList.setVisibility(View.GONE);

                // The count request sends countHandler.initialCount as its status, and its reply
                // goes to the handler rather than to this activity.
                OrderCountHandler countHandler = new OrderCountHandler(OrdersActivity.this, OrdersActivity.this, OrdersActivity.this, false, status);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("type", AppUtils.encrypt(CountType.ORDERS.toString()));
                hashMap.put("status", AppUtils.encrypt(countHandler.initialCount.toString()));
                new ApiRequest(countHandler.context, countHandler.activity, ApiUrls.ORDER_COUNT, hashMap, countHandler, false).send();
            }
        });

        // Checking the pending chip runs the listener above, so the screen opens on pending orders
        // with the shimmer showing.
        pendingChip.setChecked(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
