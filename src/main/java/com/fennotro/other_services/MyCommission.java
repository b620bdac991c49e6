/*
 * Fetches the signed-in customer's commission and surcharge rates from the server and shows them
 * in a list that a row of category chips narrows. onCreate hides the list behind a shimmer, sends
 * one request with the encrypted customer id, and registers the chip listener. onResponse parses
 * the JSON array into CommissionItem objects held in items, then checks the first chip so that the
 * listener builds the first filtered list. Each chip change sets a fresh CommissionAdapter over
 * the matching subset of items, and the adapter's own filter also swaps a new adapter onto the
 * list. getView formats each row's rate from the item's type and flat/percent mode.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ApiEndpoints;
import app.common.CommissionCategory;
import app.common.ResponseCodes;
import app.common.ResponseListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommission extends AppCompatActivity implements ResponseListener {

    public ListView listView;
    /**
     * Holds every rate parsed from the last successful response. Each response replaces it rather
     * than appending to it, and the chip listener reads it as the unfiltered source.
     */
    public ArrayList<CommissionItem> items = new ArrayList<>();
    public ChipGroup chipGroup;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    public Chip chipMoneyTransfer, chipAEPS;

    /**
     * Position in chipGroup of the chip that is checked once data has arrived.
     */
    public static final int INITIAL_INDEX = 0;

    @Override
    public void onResponse(String response, boolean isError) {
        // Runs on success and on error alike, so the shimmer never stays on screen after a reply.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            items = new ArrayList<>();

            try {
                JSONArray array = new JSONArray(response);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    // getString throws JSONException when a key is missing, which ends the loop
                    // with only the earlier rows in items and skips the chip check below.
                    String operatorName = jsonObject.getString("operator_name").trim();
                    String service = jsonObject.getString("service");
                    String commissionSurcharge = jsonObject.getString("commission_surcharge");
                    String type = jsonObject.getString("type");
                    String isFlatOrPercent = jsonObject.getString("is_flat_percent");
                    String operatorID = jsonObject.getString("operator_id");
                    String icon = jsonObject.getString("icon");

                    BigDecimal _commission;
                    try {
                        _commission = new BigDecimal(commissionSurcharge);
                    } catch (Exception ex) {
                        // Unparseable rate text falls back to zero, so the row shows "0".
                        _commission = BigDecimal.ZERO;
                    }
                    // Normalises the text: "2.500" becomes "2.5", and "10.00" strips to 1E+1,
                    // which toPlainString turns back into "10" rather than scientific notation.
                    String commission = _commission.stripTrailingZeros().toPlainString();

                    CommissionItem item = new CommissionItem(operatorName, service, commission, type, isFlatOrPercent, operatorID, icon);
                    items.add(item);
                }

                // Checking the first chip fills the list through the chip listener
                ((Chip) chipGroup.getChildAt(INITIAL_INDEX)).setChecked(true);

            } catch (JSONException e) {
                // A parse failure is only logged and no chip is checked, so no new adapter reaches
                // the list.
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain holder for one parsed row. surcharge carries the normalised rate text for both
     * commission and surcharge rows, and getView compares type and isFlatPercent against the
     * string forms of CommissionCategory and ResponseCodes.
     */
    public class CommissionItem {
        public String operatorName, service, surcharge, type, isFlatPercent, icon;

        public CommissionItem(String operatorName, String service, String surcharge, String type, String isFlatPercent, String operatorID, String icon) {
            this.operatorName = operatorName;
            this.service = service;
            this.surcharge = surcharge;
            this.type = type;
            this.isFlatPercent = isFlatPercent;
            this.icon = icon;
        }
    }

    /**
     * Binds CommissionItem rows to the list_item_commission layout. data is the same list that is
     * passed to the super constructor, and both getView and the filter read it by position.
     */
    public class CommissionAdapter extends ArrayAdapter<CommissionItem> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<CommissionItem> data;
        public CommissionFilter filter;

        public CommissionAdapter(Context context, int layoutResourceId, ArrayList<CommissionItem> data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row, so no text or image carries over from another
            // position.
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvOperator = convertView.findViewById(R.id.tvOperator);
            TextView tvCommission = convertView.findViewById(R.id.tvCommission);
            TextView tvServiceType = convertView.findViewById(R.id.tvServiceType);
            ImageView imageView = convertView.findViewById(R.id.imageView);

            CommissionItem item = data.get(position);
            tvOperator.setText(item.operatorName);
            tvServiceType.setText(item.service);

            AppUtils.loadAvatarImage(context, imageView, item.icon);

            // Text depends on commission/surcharge type and flat/percent mode
            String _commission = "";
            // Four type/mode pairs are handled. A SURCHARGE/PERCENT item with surcharge "1.5"
            // shows "1.5 % " followed by the surcharge string. A COMMISSION/FLAT item with "5"
            // shows the rupee string, "5", then the flat string. Any other pair leaves the text
            // empty.
            if (item.type.equals(CommissionCategory.SURCHARGE.toString()) && item.isFlatPercent.equals(ResponseCodes.PERCENT.toString())) {
                String surchargeText = getResources().getString(R.string.surcharge);
                _commission = "" + item.surcharge + " % " + surchargeText;
            } else if (item.type.equals(CommissionCategory.COMMISSION.toString()) && item.isFlatPercent.equals(ResponseCodes.FLAT.toString())) {
                String _rupee = getResources().getString(R.string.rupee);
                String _flat = getResources().getString(R.string.flat);
                _commission = _rupee + " " + item.surcharge + " " + _flat;
            } else if (item.type.equals(CommissionCategory.COMMISSION.toString()) && item.isFlatPercent.equals(ResponseCodes.PERCENT.toString())) {
                _commission = "" + item.surcharge + " %";
            } else if (item.type.equals(CommissionCategory.SURCHARGE.toString()) && item.isFlatPercent.equals(ResponseCodes.FLAT.toString())) {
                String _rupee = getResources().getString(R.string.rupee);
                String _surcharge = getResources().getString(R.string.surcharge);
                _commission = _rupee + " " + item.surcharge + " " + _surcharge;
            }
            tvCommission.setText(_commission);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused for later filter calls on this adapter.
            if (filter == null) {
                filter = new CommissionFilter();
            }
            return filter;
        }

        public class CommissionFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint returns the adapter's own data list as the result,
                // without copying it.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<CommissionItem> filters = new ArrayList<CommissionItem>();
                    for (int i = 0; i < data.size(); i++) {
                        CommissionItem contacts = data.get(i);
                        // Case-insensitive substring match on the operator name: the constraint
                        // "tel" matches an operator named "Star Tel".
                        if (contacts.operatorName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filters.add(contacts);
                        }
                    }
                    filterResults.count = filters.size();
                    filterResults.values = filters;
                } else {
                    filterResults.values = data;
                    filterResults.count = data.size();
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<CommissionItem> filteredArray = (ArrayList<CommissionItem>) results.values;
                // A new adapter over the filtered list replaces this one on the list view instead
                // of this adapter's contents changing. The next filter call therefore runs against
                // that narrower list.
                CommissionAdapter adapter = new CommissionAdapter(MyCommission.this, R.layout.list_item_commission, filteredArray);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Sets up the views and sends the rate request. It registers the chip listener that turns each
     * selection into a filtered adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission);

        getSupportActionBar().setTitle(R.string.my_commission);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.lvCommission);
        chipGroup = findViewById(R.id.chip_group);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);
        chipMoneyTransfer = findViewById(R.id.chipMoneyTransfer);
        chipAEPS = findViewById(R.id.chipAEPS);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Both chips are made visible here, so the money-transfer and AEPS categories can be
        // chosen on this screen.
        chipMoneyTransfer.setVisibility(View.VISIBLE);
        chipAEPS.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // The customer id is encrypted through AppUtils before it goes into the request
        // parameters.
        params.put("user_id", AppUtils.encrypt(AppUtils.customerId));

        // The list stays hidden and the shimmer shows until the response arrives; onResponse
        // reverses this, on an error too.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // This activity is passed as both contexts and as the ResponseListener, so the reply comes
        // back to onResponse.
        ApiRequest apiRequest = new ApiRequest(MyCommission.this, MyCommission.this, ApiEndpoints.MY_COMMISSION, params, MyCommission.this, false);
        apiRequest.send();

        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // When no chip in the group has checkedId, chip is null and the list is left as it
                // is.
                Chip chip = group.findViewById(checkedId);

                if (chip != null) {
                    String chipText = chip.getText().toString();

                    String categoryName = "";
                    // The chip's visible text is compared with string resources and mapped to the
                    // exact service name that items are matched on. For example, the DTH chip
                    // keeps items whose service equals "DTH". The comparison below is
                    // case-sensitive, so spellings such as "GAS" and "BroadBand" must match the
                    // server values exactly.
                    if (chipText.equals(getResources().getString(R.string.prepaid_mobile))) {
                        categoryName = "Prepaid-Mobile";
                    } else if (chipText.equals(getResources().getString(R.string.postpaid_mobile))) {
                        categoryName = "Postpaid-Mobile";
                    } else if (chipText.equals(getResources().getString(R.string.dth))) {
                        categoryName = "DTH";
                    } else if (chipText.equals(getResources().getString(R.string.landline))) {
                        categoryName = "Landline";
                    } else if (chipText.equals(getResources().getString(R.string.datacard))) {
                        categoryName = "Datacard";
                    } else if (chipText.equals(getResources().getString(R.string.electricity))) {
                        categoryName = "Electricity";
                    } else if (chipText.equals(getResources().getString(R.string.gas))) {
                        categoryName = "GAS";
                    } else if (chipText.equals(getResources().getString(R.string.insurance))) {
                        categoryName = "Insurance";
                    } else if (chipText.equals(getResources().getString(R.string.broadband))) {
                        categoryName = "BroadBand";
                    } else if (chipText.equals(getResources().getString(R.string.money_transfer))) {
                        categoryName = "Money Transfer";
                    } else if (chipText.equals(getResources().getString(R.string.aeps))) {
                        categoryName = "AEPS";
                    }

                    // This local list shadows the items field; the field stays the full unfiltered
                    // set.
                    ArrayList<CommissionItem> items = new ArrayList<>();
                    // Chip text that matches none of the resources leaves categoryName empty, and
                    // then every item is shown.
                    if (categoryName.equals("")) {
                        items = MyCommission.this.items;
                    } else {
                        for (CommissionItem item : MyCommission.this.items) {
                            if (item.service.equals(categoryName)) {
                                items.add(item);
                            }
                        }
                    }

                    CommissionAdapter adapter = new CommissionAdapter(MyCommission.this, R.layout.list_item_commission, items);
                    listView.setAdapter(adapter);
                    // An empty category shows emptyView in place of the list.
                    listView.setEmptyView(emptyView);
                }
            }
        });
    }

    /**
     * Up navigation behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
