/*
 * Lists the user's disputes fetched from the server and opens Dispute to raise a new one. The
 * isDMT extra read in onCreate is passed to both the list request and the Dispute screen, so both
 * use the same dispute_type. onResponse parses the JSON array into DisputeItem objects, reformats
 * each date and installs a DisputeAdapter. When Dispute returns RESULT_OK under request code 1234,
 * the list reloads.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.NumberConstants;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisputeSummary extends AppCompatActivity implements ResponseListener {

    public ListView disputeList;
    public FloatingActionButton addButton;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    public Boolean isDmt = false;

    /**
     * The encrypted dispute_type is added only when isDmt is set; otherwise the parameter map
     * stays empty. onCreate passes false for the first load, and the reload after Dispute passes
     * true.
     */
    public final void loadDisputes(Boolean isLoading) {
        HashMap<String, String> dataToSend = new HashMap<>();
        if (isDmt) {
            dataToSend.put("dispute_type", AppUtils.encrypt("2"));
        }
        new ApiRequest(this, DisputeSummary.this, ApiEndpoints.VIEW_DISPUTE, dataToSend, DisputeSummary.this, isLoading).send();
    }

    /**
     * A display-only holder for one dispute's strings, with the date already reformatted by
     * onResponse.
     */
    public class DisputeItem {
        public String transactionId, message, status, adminRemark, date;

        // The dispute id is accepted but not kept
        public DisputeItem(String dispute_id, String txn_id, String message, String status, String admin_remark, String dispute_date) {
            this.transactionId = txn_id;
            this.message = message;
            this.status = status;
            this.adminRemark = admin_remark;
            this.date = dispute_date;
        }
    }

    public class DisputeAdapter extends ArrayAdapter<DisputeItem> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<DisputeItem> disputeItems;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for each position and gets no click handling, so rows are
            // display only.
            View row = LayoutInflater.from(context).inflate(layoutResourceId, null);

            final TextView tvTransactionID = row.findViewById(R.id.tvTransactionID);
            TextView tvStatus = row.findViewById(R.id.tvStatus);
            TextView tvDate = row.findViewById(R.id.tvDate);
            TextView tvMessage = row.findViewById(R.id.tvMessage);
            TextView tvAdminRemark = row.findViewById(R.id.tvAdminRemark);

            DisputeItem disputeItem = disputeItems.get(position);

            // The transaction id is shown after a fixed "Tx. ID " prefix. The remark is shown
            // after the localized admin-remark label and ": ".
            FormUtils.appendAndSetText(FormUtils.newBuilderWith("Tx. ID "), disputeItem.transactionId, tvTransactionID);
            tvDate.setText(disputeItem.date);
            tvMessage.setText(disputeItem.message);
            FormUtils.appendAndSetText(new StringBuilder().append(getResources().getString(R.string.admin_remark)).append(": "), disputeItem.adminRemark, tvAdminRemark);

            // Status is compared case-insensitively with three NumberConstants values: valueThree
            // shows processed in green, valueTwo processing in yellow, and valueOne pending in
            // yellow. Any other status leaves tvStatus with the layout's own text and color.
            if (disputeItem.status.equalsIgnoreCase(NumberConstants.valueThree.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.processed);
            } else if (disputeItem.status.equalsIgnoreCase(NumberConstants.valueTwo.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if (disputeItem.status.equalsIgnoreCase(NumberConstants.valueOne.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }
            return row;
        }

        public DisputeAdapter(Context context, int resource, ArrayList<DisputeItem> objects) {
            super(context, resource, objects);
            this.context = context;
            this.layoutResourceId = resource;
            this.disputeItems = objects;
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is swapped for the list whatever the outcome. On an error no adapter or
        // empty view is set, so the list area stays blank.
        disputeList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<DisputeItem> disputeItems = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // A missing key in any element throws JSONException and ends the loop. The
                    // disputes parsed before that element are still shown.
                    String dispute_id = object.getString("dispute_id");
                    String txn_id = object.getString("txn_id");
                    String message = object.getString("dispute_message");
                    String status = object.getString("status");
                    String admin_remark = object.getString("admin_remark");
                    String dispute_date = object.getString("dispute_date");
                    // Server dates in yyyy-MM-dd HH:mm:ss form are redisplayed day first, with a
                    // 12-hour clock and an AM/PM marker; for example, a time of 14:07:09 shows as
                    // 02:07:09 PM. A date that fails to parse is shown blank instead of dropping
                    // the dispute.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = formatter.parse(dispute_date);
                        formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        dispute_date = formatter.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        dispute_date = "";
                    }
                    DisputeItem disputeItem = new DisputeItem(dispute_id, txn_id, message, status, admin_remark, dispute_date);
                    disputeItems.add(disputeItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DisputeAdapter adapter = new DisputeAdapter(this, R.layout.list_item_dispute, disputeItems);
            disputeList.setAdapter(adapter);
            disputeList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from Dispute under request code 1234 reloads the list. Backing
        // out leaves it unchanged.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            loadDisputes(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute_summary);
        getSupportActionBar().setTitle(R.string.raise_dispute_summary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

        disputeList = findViewById(R.id.lvDisputeList);
        addButton = findViewById(R.id.fabDispute);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // The list stays hidden behind the shimmer until the first onResponse swaps them.
        disputeList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        loadDisputes(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DisputeSummary.this, Dispute.class);
                // The same flag is forwarded so a new dispute is validated and raised with the
                // same dispute_type as this list.
                intent.putExtra("isDMT", isDmt);
                startActivityForResult(intent, 1234);
            }
        });
        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
