/*
 * Shows the user's UTI coupon history as a paged list and, depending on status and launch extras,
 * the register button, the apply-coupon button and the PSA details panel. Opening the screen
 * starts a status fetch through StatusResponseHandler, with this screen passed as its
 * StatusResultListener. It also sends a coupon-count request, and the reply to that request
 * triggers the first coupon-list page. Both API replies arrive in the single onResponse, so the
 * requestType field records which request was sent last and decides how the reply is parsed.
 * couponOffset and totalCoupons carry paging state from one page to the next.
 */
package com.fennotro.other_services.uti_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.ui.text.FormUtils;
import app.uti.adapters.UtiServicesDataObserver;
import app.uti.adapters.UtiServicesLoadMoreListener;
import app.uti.status.StatusResponseHandler;
import app.uti.status.StatusResultListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

public class UTIServices extends AppCompatActivity implements StatusResultListener, ResponseListener {

    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerView;
    /**
     * isRegistration and hasCoupon stay false unless the launching intent carries both extras read
     * in onCreate.
     */
    public Boolean isRegistration = false, hasCoupon = false;
    public Button registerButton;
    public EmptyRecyclerView couponList;
    public FloatingActionButton applyCouponButton;
    /**
     * Holds the PSA id only after onStatusReceived takes the "2" branch; before that, the
     * apply-coupon screen receives the initial empty value.
     */
    public String psaId = "";
    public InfiniteLoadingHelper loadingAdapter;
    public MultiViewAdapter couponAdapter;
    /**
     * onResponse compares requestType against requestTypeCount (1) and requestTypeList (2), so it
     * must be set before each send for the reply to be parsed as the matching kind. The initial 0
     * matches neither, so a successful reply arriving then does nothing.
     */
    public Integer requestType = 0, requestTypeCount = 1, requestTypeList = 2;
    public LinearLayout detailsLayout;
    public TextView psaIdText, hardCopyPendingText, hardCopySubmittedText;
    /**
     * Replaced with a fresh section when the first page arrives; later pages append to it, and its
     * size becomes the next offset.
     */
    public ListSection<Coupon> couponItems = new ListSection<>();
    /**
     * couponOffset is the number of coupons already shown and the offset of the next page.
     * totalCoupons is the server's count, or 0 when it could not be read.
     */
    public int couponOffset = 0, totalCoupons = 0;

    @Override
    public void onStatusReceived(String userPSA, String psa_id, String hard_copy_pending, String hard_copy_submitted) {
        // Only the "2" value shows the details panel and hides the register button, and
        // apply-coupon appears here only if the launch intent also set hasCoupon. Any other value
        // hides apply-coupon. With "2" and no coupon flag, that button keeps its layout
        // visibility.
        if (userPSA.equals("2")) {
            psaId = psa_id;
            registerButton.setVisibility(View.GONE);
            if (hasCoupon)
                applyCouponButton.setVisibility(View.VISIBLE);

            psaIdText.setText(psaId);
            hardCopyPendingText.setText(hard_copy_pending);
            hardCopySubmittedText.setText(hard_copy_submitted);
            detailsLayout.setVisibility(View.VISIBLE);
        } else
            applyCouponButton.setVisibility(View.GONE);
    }

    /**
     * Get a list of UTI Coupons.
     */
    public final void loadCoupons() {
        // Set before sending so that onResponse parses the reply as a coupon array.
        requestType = requestTypeList;
        HashMap<String, String> params = new HashMap<>();
        // The offset is sent as an encrypted string; for example, with 10 coupons held it encrypts
        // "10".
        params.put("offset", AppUtils.encrypt(String.valueOf(couponOffset)));
        new ApiRequest(UTIServices.this, UTIServices.this, ApiUrls.couponListUrl, params, UTIServices.this, false).send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiservices);
        getSupportActionBar().setTitle(R.string.uti_services);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        registerButton = findViewById(R.id.btnRegisterUTI);
        applyCouponButton = findViewById(R.id.fabApplyCoupon);
        emptyView = findViewById(R.id.empty_view);
        shimmerView = findViewById(R.id.shimmerCouponView);
        couponList = findViewById(R.id.rvCoupons);
        detailsLayout = findViewById(R.id.detailsLayout);
        psaIdText = findViewById(R.id.tvPSAID);
        hardCopyPendingText = findViewById(R.id.tvHardCopyPending);
        hardCopySubmittedText = findViewById(R.id.tvHardCopySubmitted);
        detailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, the flags stay false and the register
        // button keeps its layout visibility.
        if (intent.hasExtra("uti_registration") && intent.hasExtra("uti_coupon")) {
            isRegistration = intent.getBooleanExtra("uti_registration", false);
            hasCoupon = intent.getBooleanExtra("uti_coupon", false);

            if (isRegistration)
                registerButton.setVisibility(View.VISIBLE);
            else
                registerButton.setVisibility(View.GONE);
        }
        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent applyCoupon = new Intent(UTIServices.this, ApplyCoupon.class);
                // Passes whatever psaId holds at click time, so the id from onStatusReceived is
                // used once it has arrived.
                applyCoupon.putExtra("psa_id", psaId);
                startActivity(applyCoupon);
            }
        });

        new StatusResponseHandler(UTIServices.this, this, new HashMap<>(), this, true).fetchStatus();
        ViewUtils.applyClickEffect(registerButton, applyCouponButton);
        couponList.setEmptyView(emptyView);
        // The shimmer placeholder stays visible and the list stays hidden until onResponse handles
        // a list reply or an error reply and swaps them.
        shimmerView.setVisibility(View.VISIBLE);
        couponList.setVisibility(View.GONE);
        // Must be set before the count request so that its reply takes the count branch, which
        // then requests the first page.
        requestType = requestTypeCount;
        new ApiRequest(UTIServices.this, UTIServices.this, ApiUrls.couponCountUrl, new HashMap<>(), UTIServices.this, false).send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(requestTypeCount) == 0) {
                // A missing "count" key or a non-numeric value leaves total at 0 (for example,
                // "abc" gives 0). That turns off the count check below, so paging then stops only
                // on an empty page.
                Integer total = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String count = jsonObject.getString("count");
                    try {
                        total = Integer.parseInt(count);
                    } catch (Exception ignored) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCoupons = total;
                // The first list page is requested only after the count reply, so totalCoupons is
                // set before any page is judged to be the last.
                loadCoupons();
            } else if (requestType.compareTo(requestTypeList) == 0) {
                ArrayList<Coupon> coupons = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // A JSONException part way through stops the loop but keeps the coupons parsed
                    // so far; for example, a bad third element still leaves two coupons to show.
                    for (int p = 0; p < jsonArray.length(); p++) {
                        JSONObject c = jsonArray.getJSONObject(p);
                        String quantity = c.getString("quantity");
                        String charges = c.getString("charges");
                        String remark = c.getString("remark");
                        String created_at = c.getString("created_at");
                        coupons.add(new Coupon(quantity, charges, created_at, remark));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An offset of 0 means no page has been shown yet, so the adapter, section,
                // infinite-loading helper and data observer are built once here. Later pages only
                // append to the existing section.
                if (couponOffset == 0) {
                    couponAdapter = new MultiViewAdapter();
                    couponList.setAdapter(couponAdapter);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UTIServices.this, LinearLayoutManager.VERTICAL, false);
                    couponList.setHasFixedSize(true);
                    couponList.setLayoutManager(linearLayoutManager);

                    couponItems = new ListSection<>();
                    couponItems.addAll(coupons);

                    CouponSection couponSection = new CouponSection(this, R.layout.uti_coupon_view);
                    couponAdapter.registerItemBinders(couponSection);
                    couponAdapter.addSection(couponItems);

                    loadingAdapter = new UtiServicesLoadMoreListener(UTIServices.this, couponList, R.layout.item_loading);
                    couponAdapter.setInfiniteLoadingHelper(loadingAdapter);

                    couponAdapter.registerAdapterDataObserver(new UtiServicesDataObserver(UTIServices.this));
                } else {
                    couponItems.addAll(coupons);
                    // Clears the helper's loading state for the page just appended, and the full
                    // refresh redraws the rows.
                    loadingAdapter.markCurrentPageLoaded();
                    couponAdapter.notifyDataSetChanged();
                }

                // The next offset equals the number of items held. For example, pages of 10, 10
                // and then 5 with a count of 25 give offsets 10, 20 and 25, and 25 >= 25 ends
                // paging.
                couponOffset = couponItems.size();
                couponList.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);
                // Paging ends when a page comes back empty or the server count is reached.
                if (coupons.isEmpty() || (totalCoupons > 0 && couponOffset >= totalCoupons))
                    loadingAdapter.markAllPagesLoaded();
            }
        } else {
            // On a failed request the placeholder is still swapped for the list. A failed count
            // reply means no list request is ever sent.
            couponList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
            // The helper exists only after the first page has been built, so an error before that
            // skips this call.
            if (loadingAdapter != null)
                loadingAdapter.markCurrentPageLoaded();
        }
    }

    /**
     * Binds Coupon items to rows inflated from layoutId; canBindData lets the MultiViewAdapter
     * choose this binder for Coupon objects only.
     */
    public class CouponSection extends ItemBinder {
        public int layoutId;

        public CouponSection(Context context, int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        public ItemViewHolder createViewHolder(ViewGroup viewGroup) {
            return new CouponViewHolder(inflate(viewGroup, layoutId));
        }

        @Override
        public boolean canBindData(Object o) {
            return (o instanceof Coupon);
        }

        @Override
        public void bindViewHolder(ItemViewHolder viewHolder, Object o) {
            CouponViewHolder holder = (CouponViewHolder) viewHolder;
            Coupon coupon = (Coupon) o;

            holder.quantityText.setText(coupon.quantity);

            // Non-numeric or null charges fall back to zero instead of failing the bind.
            BigDecimal balance;
            try {
                balance = new BigDecimal(coupon.charges);
            } catch (Exception e) {
                balance = BigDecimal.ZERO;
            }
            FormUtils.setStrippedDecimalText(balance, holder.chargesText);

            String date = "";
            // Converts the server's 24-hour text to a 12-hour display; in an English locale, a
            // time part of 14:05:09 becomes 02:05:09 PM. On any parse failure the date stays empty
            // and the row shows a blank date.
            try {
                Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(coupon.createdAt);
                date = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(date1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.dateText.setText(date);
            holder.remarkText.setText(coupon.remark);
        }

        public class CouponViewHolder extends ItemViewHolder<Coupon> {

            public TextView quantityText, chargesText, dateText, remarkText;

            public CouponViewHolder(View itemView) {
                super(itemView);

                quantityText = itemView.findViewById(R.id.tvQuantity);
                chargesText = itemView.findViewById(R.id.tvCharges);
                dateText = itemView.findViewById(R.id.tvDate);
                remarkText = itemView.findViewById(R.id.tvRemark);
            }
        }
    }

    /**
     * Holds one row's fields as the raw strings from the list reply; charges and createdAt are
     * parsed only when a row is bound.
     */
    public class Coupon {

        public String quantity, charges, createdAt, remark;

        public Coupon(String quantity, String charges, String createdAt, String remark) {
            this.quantity = quantity;
            this.charges = charges;
            this.createdAt = createdAt;
            this.remark = remark;
        }
    }

    public void onRegisterUTIClick(View v) {
        Intent intent = new Intent(UTIServices.this, UTIRegistration.class);
        startActivity(intent);
    }

    /**
     * Up navigation runs the back action before the superclass handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
