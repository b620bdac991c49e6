/*
 * Shows the signed-in user's wallet deposits as a paged list that grows as more pages arrive. On
 * create it shows a shimmer placeholder and sends a count request. Responses come back through
 * onResponse, which uses requestState to tell which request they answer. A count reply stores
 * totalCount and then asks for the first page through loadDeposits. A list reply turns the JSON
 * array into Deposit rows, builds the adapter on the first page or appends to it on later pages,
 * then moves offset forward. DepositAdapter binds each Deposit to a row view and colours its
 * status.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import app.wallet.ui.DepositHistoryDataObserver;
import app.wallet.ui.DepositHistoryScrollListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

/**
 * Passes itself as the ResponseListener to each ApiRequest, so both the count and list replies
 * land in onResponse.
 */
public class DepositHistory extends AppCompatActivity implements ResponseListener {
    public EmptyRecyclerView recyclerView;
    public ShimmerFrameLayout shimmerView;
    public RelativeLayout emptyView;
    public MultiViewAdapter adapter;
    public InfiniteLoadingHelper loadingAdapter;
    /**
     * offset counts the rows loaded so far and is sent as the start of the next page. totalCount
     * is the server's reported total, or 0 when the count could not be read.
     */
    public int offset = 0, totalCount = 0;
    /**
     * Holds the rows shown in the list. It is replaced when the first page arrives and appended to
     * on later pages.
     */
    public ListSection<Deposit> items = new ListSection<>();

    // Tells which request the next response belongs to
    public Integer requestState = 0;
    /**
     * Fixed tags stored into requestState before each send, because the reply itself carries no
     * tag of its own.
     */
    public final Integer stateCount = 1;
    public final Integer stateList = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_history);
        getSupportActionBar().setTitle(R.string.deposit_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.rvReport);
        shimmerView = findViewById(R.id.shimmerReportView);
        emptyView = findViewById(R.id.empty_view);
        recyclerView.setEmptyView(emptyView);
        // The shimmer stays up and the list stays hidden until the first reply, list or error,
        // swaps them.
        shimmerView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Must be set before send so the reply is routed to the count branch of onResponse.
        requestState = stateCount;
        new ApiRequest(this, this, ApiEndpoints.DEPOSIT_COUNT, new HashMap<>(), this, Boolean.FALSE).send();
    }

    /**
     * Asks for the page that starts after the rows already held; on the first call offset is 0.
     */
    public final void loadDeposits() {
        requestState = stateList;
        HashMap<String, String> data = new HashMap<>();
        // The offset goes through AppUtils.encrypt before being sent, so the server receives that
        // value rather than the plain number.
        data.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        new ApiRequest(this, this, ApiEndpoints.DEPOSIT_LIST, data, this, Boolean.FALSE).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handles the toolbar up arrow the same way as the system back action.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The tags are compared by value with compareTo because requestState and the tags are
            // Integer objects.
            if (requestState.compareTo(stateCount) == 0) {
                // count stays 0 when "count" is missing or not a number, for example "abc". The
                // list is then loaded without a known total.
                Integer count = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String countString = jsonObject.getString("count");
                    try {
                        count = Integer.parseInt(countString);
                    } catch (Exception e) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = count;
                // Chains straight into the first page request, so the list request is only sent
                // after the count reply, whether or not it parsed.
                loadDeposits();
            } else if (requestState.compareTo(stateList) == 0) {
                List<Deposit> depositList = new ArrayList<>();
                try {
                    // If the reply is not an array, or an element lacks a field, the JSONException
                    // ends the loop. Rows parsed before it are kept and the rest are lost.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String utrNumber = jsonObject.getString("utr_number");
                        String amount = jsonObject.getString("amount");
                        String status = jsonObject.getString("status");
                        String requestDate = jsonObject.getString("request_date");
                        // Stays empty when request_date does not match the server pattern, so that
                        // row shows no date.
                        String reportDate = "";
                        try {
                            // Converts the server's 24-hour timestamp into a day-first, 12-hour
                            // form with an AM/PM marker for display.
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestDate);
                            reportDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        BigDecimal transactionAmount;
                        try {
                            // A non-numeric amount falls back to zero, so the row shows "0"
                            // instead of dropping the deposit.
                            transactionAmount = new BigDecimal(amount);
                        } catch (Exception e) {
                            transactionAmount = BigDecimal.ZERO;
                        }

                        String paymentModeString = jsonObject.getString("payment_mode");
                        // A missing or non-numeric code stays 0, which matches no case below and
                        // leaves paymentMode empty.
                        int paymentModeInt = 0;
                        try {
                            paymentModeInt = Integer.parseInt(paymentModeString);
                        } catch (Exception e) {
                        }
                        String paymentMode = "";
                        // Maps the server's numeric payment codes 1 to 12 to localized labels; any
                        // other code gives an empty label.
                        switch (paymentModeInt) {
                            case 1:
                                paymentMode = getResources().getString(R.string.cash);
                                break;
                            case 2:
                                paymentMode = getResources().getString(R.string.cheque);
                                break;
                            case 3:
                                paymentMode = getResources().getString(R.string.neft);
                                break;
                            case 4:
                                paymentMode = getResources().getString(R.string.rtgs);
                                break;
                            case 5:
                                paymentMode = getResources().getString(R.string.imps);
                                break;
                            case 6:
                                paymentMode = getResources().getString(R.string.upi);
                                break;
                            case 7:
                                paymentMode = getResources().getString(R.string.third_party_app);
                                break;
                            case 8:
                                paymentMode = getResources().getString(R.string.upi_app_payment);
                                break;
                            case 9:
                                paymentMode = getResources().getString(R.string.collect_pay_request);
                                break;
                            case 10:
                                paymentMode = getResources().getString(R.string.upi_payment);
                                break;
                            case 11:
                                paymentMode = getResources().getString(R.string.qr);
                                break;
                            case 12:
                                paymentMode = getResources().getString(R.string.payment_gateway);
                                break;
                        }

                        // Amounts are trimmed for display: "150.00" becomes "150" and "1.50"
                        // becomes "1.5". toPlainString keeps 100 as "100" instead of the "1E+2"
                        // that stripTrailingZeros alone would print.
                        depositList.add(new Deposit(utrNumber, transactionAmount.stripTrailingZeros().toPlainString(), status, reportDate, paymentMode));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // offset 0 marks the first page. The adapter, layout manager, section, binder,
                // loading helper and data observer are created once here, and later pages only
                // append.
                if (offset == 0) {
                    adapter = new MultiViewAdapter();
                    recyclerView.setAdapter(adapter);
                    LinearLayoutManager manager = new LinearLayoutManager(DepositHistory.this, RecyclerView.VERTICAL, false);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(manager);
                    items = new ListSection<>();
                    items.addAll(depositList);
                    // Registers DepositAdapter as the binder for items, since its canBindData
                    // accepts only Deposit objects.
                    adapter.registerItemBinders(new DepositAdapter(DepositHistory.this, R.layout.deposit_history_view));
                    adapter.addSection(items);
                    // The loading helper is attached only on the first page, and the else branch
                    // below relies on it already existing.
                    loadingAdapter = new DepositHistoryScrollListener(DepositHistory.this, recyclerView, R.layout.item_loading);
                    adapter.setInfiniteLoadingHelper(loadingAdapter);
                    adapter.registerAdapterDataObserver(new DepositHistoryDataObserver(DepositHistory.this));
                } else {
                    // Later pages are appended to the same section. The current page's loading
                    // footer is cleared so a further page can be requested, and the whole list is
                    // redrawn.
                    items.addAll(depositList);
                    loadingAdapter.markCurrentPageLoaded();
                    adapter.notifyDataSetChanged();
                }

                // The next request starts after every row held; for example, with 20 rows loaded
                // the next offset is 20.
                offset = items.size();
                recyclerView.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);
                // The loading footer is turned off when a page comes back empty or the loaded
                // count reaches the reported total; if the count request failed, totalCount stays
                // 0 and only an empty page ends the list.
                if (depositList.isEmpty() || (totalCount > 0 && offset >= totalCount)) loadingAdapter.markAllPagesLoaded();

            }
        } else {
            // On an error the shimmer is still replaced by the list view. loadingAdapter is null
            // until the first page has been built, so an error on the count or first list request
            // skips the footer call.
            recyclerView.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
            if (loadingAdapter != null)
                loadingAdapter.markCurrentPageLoaded();
        }
    }

    /**
     * One display-ready row: amount is already trimmed, requestDate already reformatted or empty,
     * and paymentMode already a localized label.
     */
    public class Deposit {
        public String utrNumber, amount, status, requestDate, paymentMode;

        public Deposit(String utrNumber, String amount, String status, String requestDate, String paymentMode) {
            this.utrNumber = utrNumber;
            this.amount = amount;
            this.status = status;
            this.requestDate = requestDate;
            this.paymentMode = paymentMode;
        }
    }

    /**
     * Binds Deposit items to rows inflated from layoutId. The Context argument is accepted but not
     * stored.
     */
    public class DepositAdapter extends ItemBinder {

        public int layoutId;

        public DepositAdapter(Context cnt, int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        public boolean canBindData(Object item) {
            // Decides which section items this binder draws; only Deposit instances qualify.
            return (item instanceof Deposit);
        }

        @Override
        public ItemViewHolder createViewHolder(ViewGroup parent) {
            return new DepositViewHolder(inflate(parent, layoutId));
        }

        @Override
        public void bindViewHolder(ItemViewHolder vh, Object item) {
            // These casts hold because createViewHolder always returns a DepositViewHolder and
            // canBindData admits only Deposit items.
            DepositViewHolder vu = (DepositViewHolder) vh;
            Deposit deposit = (Deposit) item;
            vu.amountView.setText(deposit.amount);
            vu.transactionNumberView.setText("Tx. No. " + deposit.utrNumber);
            vu.dateView.setText(deposit.requestDate);
            vu.paymentModeView.setText(deposit.paymentMode);
            // status is matched against the DepositStatus names by string equality. A value
            // matching none of the four leaves the text and background as the layout or an earlier
            // binding set them.
            if (deposit.status.equals(DepositStatus.APPROVED.toString())) {
                vu.statusBackground.setBackgroundColor(getResources().getColor(R.color.green));
                vu.statusView.setText(R.string.approved);
            } else if (deposit.status.equals(DepositStatus.REJECTED.toString())) {
                // REJECTED and FAILED share the same red background and differ only in the label.
                vu.statusBackground.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                vu.statusView.setText(R.string.rejected);
            } else if (deposit.status.equals(DepositStatus.PROCESSING.toString())) {
                vu.statusBackground.setBackgroundColor(getResources().getColor(R.color.yellow));
                vu.statusView.setText(R.string.processing);
            } else if (deposit.status.equals(DepositStatus.FAILED.toString())) {
                vu.statusBackground.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                vu.statusView.setText(R.string.failed);
            }

        }

        /**
         * Looks up the row's child views once when the row is inflated, so binding only sets their
         * text and colour.
         */
        public class DepositViewHolder extends ItemViewHolder<Deposit> {
            public TextView amountView, transactionNumberView, statusView, dateView, paymentModeView;
            public LinearLayout statusBackground;

            public DepositViewHolder(@NonNull View itemView) {
                super(itemView);
                amountView = itemView.findViewById(R.id.tvAmount);
                transactionNumberView = itemView.findViewById(R.id.tvTransactionNumber);
                paymentModeView = itemView.findViewById(R.id.tvPaymentMode);
                statusBackground = itemView.findViewById(R.id.backgroundLayout);
                statusView = itemView.findViewById(R.id.tvStatus);
                dateView = itemView.findViewById(R.id.tvDate);
            }
        }
    }
}
