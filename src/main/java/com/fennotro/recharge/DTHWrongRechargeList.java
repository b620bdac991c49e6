/*
 * Shows the user's history of wrong-recharge claims as a paged list that keeps loading as the user
 * scrolls. onCreate first asks the server for the total number of claims; that reply triggers
 * loadNextPage, and each page reply is appended to the records section. One onResponse handles
 * both kinds of reply and tells them apart by requestState, which is set just before each request
 * is sent. loadedCount serves both as the offset for the next page and as the sign that the
 * adapter is not built yet, while totalCount decides when the load-more helper is stopped.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.DepositStatus;
import app.common.ResponseListener;
import app.recharge.ui.DTHWrongRechargeAdapterObserver;
import app.recharge.ui.DTHWrongRechargeScrollListener;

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

public class DTHWrongRechargeList extends AppCompatActivity implements ResponseListener {
    /**
     * Holds the display fields of one claim: icon URL, both numbers, status code, reference
     * number, description, admin remark and the raw creation time.
     */
    public class RechargeRecord {
        public String icon, correctNumber, status, referenceNumber, description, adminRemark, createdAt, incorrectNumber;

        public RechargeRecord(String id, String operatorId, String icon, String correctNumber, String status, String referenceNumber, String description, String adminRemark, String createdAt, String incorrectNumber) {
            this.icon = icon;
            this.correctNumber = correctNumber;
            this.status = status;
            this.referenceNumber = referenceNumber;
            this.description = description;
            this.adminRemark = adminRemark;
            this.createdAt = createdAt;
            this.incorrectNumber = incorrectNumber;
        }
    }

    public RelativeLayout emptyView;
    public MultiViewAdapter adapter;
    public EmptyRecyclerView historyList;
    public ShimmerFrameLayout shimmerView;

    public InfiniteLoadingHelper loadMoreHelper;
    /**
     * Section holding every loaded record. It is replaced with a fresh instance when the first
     * page arrives, and later pages are appended to it.
     */
    public ListSection<RechargeRecord> records = new ListSection<>();

    // Tells which request the next response belongs to.
    public Integer requestState = 0;
    /**
     * Tags for the count request sent from onCreate and for the page requests sent from
     * loadNextPage.
     */
    public Integer countState = 1, listState = 2;
    /**
     * loadedCount is the number of records held so far and is sent as the next page's offset.
     * totalCount is the total the server reported, or 0 when the count could not be read.
     */
    public int loadedCount = 0, totalCount = 0;

    /**
     * Binder that lets the MultiViewAdapter draw RechargeRecord items with the given row layout.
     * canBindData accepts only RechargeRecord instances.
     */
    public class RecordAdapter extends ItemBinder<RechargeRecord, RecordAdapter.RecordViewHolder> {
        public Context context;
        public int layoutId;

        public RecordAdapter(Context context, int layoutId) {
            this.context = context;
            this.layoutId = layoutId;
        }

        @Override
        public boolean canBindData(Object item) {
            return item instanceof RechargeRecord;
        }

        @Override
        public RecordViewHolder createViewHolder(ViewGroup parent) {
            return new RecordViewHolder(inflate(parent, layoutId));
        }

        public class RecordViewHolder extends ItemViewHolder<RechargeRecord> {
            public ImageView operatorImage;
            public TextView statusView, referenceNumberView, wrongNumberView, rightNumberView, descriptionView, remarkView, dateView;

            public RecordViewHolder(@NonNull View itemView) {
                super(itemView);

                operatorImage = itemView.findViewById(R.id.ivOperator);
                referenceNumberView = itemView.findViewById(R.id.tvReferenceNumber);
                statusView = itemView.findViewById(R.id.tvStatus);
                wrongNumberView = itemView.findViewById(R.id.tvWrongNumber);
                rightNumberView = itemView.findViewById(R.id.tvRightNumber);
                descriptionView = itemView.findViewById(R.id.tvDescription);
                remarkView = itemView.findViewById(R.id.tvRemark);
                dateView = itemView.findViewById(R.id.tvDate);
            }
        }

        @Override
        public void bindViewHolder(RecordViewHolder holder, RechargeRecord item) {
            AppUtils.loadAvatarImage(context, holder.operatorImage, item.icon);
            holder.referenceNumberView.setText(item.referenceNumber);
            holder.wrongNumberView.setText(item.incorrectNumber);
            holder.rightNumberView.setText(item.correctNumber);
            holder.descriptionView.setText(item.description);
            holder.remarkView.setText(item.adminRemark);

            String date = "";
            try {
                // Converts the server's 24-hour, year-first timestamp into day-month-year with a
                // 12-hour clock and an AM/PM marker. If parsing fails or createdAt is null, the
                // date field is left blank.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = sdf.parse(item.createdAt);
                sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
                date = sdf.format(d);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            holder.dateView.setText(date);

            // The status string is matched against four DepositStatus names to choose the label
            // and colour: green for approved, dark red for rejected and failed, and yellow for
            // processing. Any other value leaves the view's text and colour as they were.
            if (item.status.equals(DepositStatus.APPROVED.toString())) {
                holder.statusView.setTextColor(getResources().getColor(R.color.green));
                holder.statusView.setText(R.string.approved);
            } else if (item.status.equals(DepositStatus.REJECTED.toString())) {
                holder.statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                holder.statusView.setText(R.string.rejected);
            } else if (item.status.equals(DepositStatus.PROCESSING.toString())) {
                holder.statusView.setTextColor(getResources().getColor(R.color.yellow));
                holder.statusView.setText(R.string.processing);
            } else if (item.status.equals(DepositStatus.FAILED.toString())) {
                holder.statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                holder.statusView.setText(R.string.failed);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            if (requestState.compareTo(countState) == 0) {
                // Starts at 0 and stays 0 when the reply is not JSON, has no "count", or holds a
                // non-number. In that case the list stops only when a page comes back empty.
                Integer tc = 0;

                try {
                    JSONObject object = new JSONObject(response);
                    String count = object.getString("count");

                    try {
                        tc = Integer.parseInt(count);
                    } catch (Exception ex) {}
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                totalCount = tc;

                // The first page is requested only after the count reply, so totalCount is set
                // before any stopping check runs. The page is fetched even when the count is 0.
                loadNextPage();
            } else if (requestState.compareTo(listState) == 0) {
                ArrayList<RechargeRecord> list = new ArrayList<>();

                // Each element must carry all ten keys. A missing key ends parsing, and only the
                // records read before it are added.
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.getString("id");
                        String operatorId = object.getString("operator_id");
                        String icon = object.getString("icon");
                        String correctNumber = object.getString("correct_number");
                        String status = object.getString("status");
                        String referenceNumber = object.getString("ref_no");
                        String description = object.getString("description");
                        String adminRemark = object.getString("admin_remark");
                        String createdAt = object.getString("created_at");
                        String incorrectNumber = object.getString("incorrect_number");
                        list.add(new RechargeRecord(id, operatorId, icon, correctNumber, status, referenceNumber, description, adminRemark, createdAt, incorrectNumber));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // loadedCount is 0 only before any record has been stored, so the layout manager,
                // adapter, section, binder, infinite-loading helper and data observer are built
                // here once, and later pages only append. If the first page is empty, loadedCount
                // stays 0, but the empty-page check below still stops the helper.
                if (loadedCount == 0) {
                    //  Create adapter.
                    adapter = new MultiViewAdapter();
                    historyList.setAdapter(adapter);

                    //  Create layout manager.
                    LinearLayoutManager llm = new LinearLayoutManager(DTHWrongRechargeList.this, RecyclerView.VERTICAL, false);
                    historyList.setHasFixedSize(true);
                    historyList.setLayoutManager(llm);

                    //  Create data source.
                    records = new ListSection<>();
                    records.addAll(list);

                    //  Attach adapter.
                    RecordAdapter recordAdapter = new RecordAdapter(DTHWrongRechargeList.this, R.layout.incorrect_recharge_view);
                    adapter.registerItemBinders(recordAdapter);
                    adapter.addSection(records);

                    loadMoreHelper = new DTHWrongRechargeScrollListener(DTHWrongRechargeList.this, historyList, R.layout.item_loading);
                    adapter.setInfiniteLoadingHelper(loadMoreHelper);

                    adapter.registerAdapterDataObserver(new DTHWrongRechargeAdapterObserver(DTHWrongRechargeList.this));
                } else {
                    //  Load next page.
                    records.addAll(list);
                    // Marking the page done after appending lets the helper ask for another page
                    // when the user again scrolls to the end.
                    loadMoreHelper.markCurrentPageLoaded();
                    adapter.notifyDataSetChanged();
                }

                // Taken from the section size, so the next offset equals the number of records
                // already held. For example, with pages of 10 records, the offset sent after two
                // pages is 20.
                loadedCount = records.size();
                historyList.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);

                // Stops the load-more helper once every reported record is held, or a page comes
                // back empty.
                if (list.isEmpty() || (totalCount > 0 && loadedCount >= totalCount)) {
                    loadMoreHelper.markAllPagesLoaded();
                }
            }
        } else {
            // On a failed request the list replaces the shimmer placeholder. A failed count reply
            // never calls loadNextPage and leaves loadMoreHelper null, so nothing is loaded. A
            // failed page reply releases the helper's pending page so that scrolling can try
            // again.
            historyList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
            if (loadMoreHelper != null)
                loadMoreHelper.markCurrentPageLoaded();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge_list);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = findViewById(R.id.empty_view);

        shimmerView = findViewById(R.id.shimmerView);
        historyList = findViewById(R.id.rvHistory);
        historyList.setEmptyView(emptyView);

        // Both counters are reset, and the shimmer is shown in place of the list until the first
        // reply arrives.
        loadedCount = 0;
        totalCount = 0;
        shimmerView.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.GONE);

        // Set before sending so that the reply reaches the count branch of onResponse.
        requestState = countState;
        new ApiRequest(DTHWrongRechargeList.this, DTHWrongRechargeList.this, ApiEndpoints.wrongRechargeCount, new HashMap<String, String>(), DTHWrongRechargeList.this, false).send();
    }

    /**
     * Requests the page starting at loadedCount, with the offset passed through AppUtils.encrypt.
     * The reply arrives in the list branch of onResponse.
     */
    public final void loadNextPage() {
        requestState = listState;
        HashMap<String, String> map = new HashMap<>();
        map.put("offset", AppUtils.encrypt(String.valueOf(loadedCount)));
        new ApiRequest(DTHWrongRechargeList.this, DTHWrongRechargeList.this, ApiEndpoints.wrongRechargeList, map, DTHWrongRechargeList.this, false).send();
    }
}
