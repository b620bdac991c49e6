/*
 * Lists downline members with their wallet balances and filters them by a search box, as the first
 * step of crediting or debiting a member. A shimmer placeholder shows while the list is loading.
 * The three flags from the intent choose between the regular and the DMT member endpoint. Each
 * JSON reply is turned into Member objects with two-decimal balances and shown through
 * MemberAdapter. The search listener feeds MemberFilter, which installs a new adapter over the
 * matching subset. When a transfer screen returns a result under request code 555, its response
 * code is shown as a toast, and a success reloads the list.
 */
package com.fennotro.other_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.listeners.FundTransferItemClickListener;
import app.listeners.FundTransferSearchListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundTransfer extends AppCompatActivity implements ResponseListener {

    /**
     * Read from the intent only when all three extras are present; otherwise all stay false. Only
     * isDmtWallet is used in the code shown.
     */
    public Boolean isCredit = false, isDebit = false, isDmtWallet = false;

    public ListView listView;
    public SearchView searchView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvMemberList);
        searchView = findViewById(R.id.txtSearch);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if (intent.hasExtra("is_credit") && intent.hasExtra("is_debit")
                && intent.hasExtra("is_dmt_wallet")) {
            isCredit = intent.getBooleanExtra("is_credit", false);
            isDebit = intent.getBooleanExtra("is_debit", false);
            isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
        }

        // Keeps the keyboard hidden on entry, so the search box does not grab input until it is
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Tapping anywhere on the SearchView expands it for typing, not just tapping its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
        fetchMembers();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends an empty parameter map and hides the list behind the shimmer until onResponse runs. It
     * is called on create and again after each successful transfer.
     */
    public final void fetchMembers() {
        HashMap<String, String> params = new HashMap<>();

        String url = ApiEndpoints.MEMBER_LIST;
        if (isDmtWallet) url = ApiEndpoints.DMT_MEMBER_LIST;

        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        new ApiRequest(this, this, url, params, this, Boolean.FALSE).send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The list and shimmer visibility are restored before the error check, so a failed request
        // still stops the placeholder.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<Member> members = new ArrayList<Member>();

            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("customer_id");
                    String first_name = jsonObject.getString("first_name");
                    String last_name = jsonObject.getString("last_name");
                    // DMT replies carry money_transfer_wallet_balance, which takes priority;
                    // otherwise wallet_balance is read. A missing key in both throws JSONException
                    // and aborts the whole parse.
                    String balance = jsonObject.has("money_transfer_wallet_balance")
                            ? jsonObject.getString("money_transfer_wallet_balance") : jsonObject.getString("wallet_balance");
                    String displayID = jsonObject.getString("customer_display_id");
                    String businessName = jsonObject.has("business_name")
                            ? jsonObject.getString("business_name") : "";

                    BigDecimal bal;
                    try{
                        bal = new BigDecimal(balance);
                    } catch (Exception e) {
                        // A balance that is not a number shows as 0.00 instead of failing the row.
                        bal = BigDecimal.ZERO;
                    }

                    Member member = new Member(id, first_name, last_name,
                            bal.setScale(2, RoundingMode.HALF_UP).toPlainString(), displayID, businessName);
                    members.add(member);
                }

                MemberAdapter adapter = new MemberAdapter(this, R.layout.list_item_fund_transfer, members);
                listView.setAdapter(adapter);
                // Search and item-click listeners are attached only after a successful parse,
                // because the search listener needs this adapter.
                searchView.setOnQueryTextListener(new FundTransferSearchListener(this, adapter));
                listView.setOnItemClickListener(new FundTransferItemClickListener(this));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set even when parsing failed, so the empty layout appears whenever the adapter has
            // no rows or no adapter was set.
            listView.setEmptyView(emptyView);

        }
    }

    /**
     * Holds its own reference to the member list so that getView and MemberFilter read the same
     * rows that were passed in.
     */
    public class MemberAdapter extends ArrayAdapter<Member> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<Member> members;
        public MemberFilter filter;

        public MemberAdapter(Context context, int layoutResourceId, ArrayList<Member> members) {
            super(context, layoutResourceId, members);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.members = members;
        }

        @Override
        public Filter getFilter() {
            // Created lazily once per adapter, and it always filters this adapter's full list.
            if (filter == null)
                filter = new MemberFilter();
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflates a fresh row on every call, ignoring convertView, so no view recycling
            // happens.
            convertView = inflater.inflate(layoutResourceId, null);

            TextView displayID = convertView.findViewById(R.id.txtID);
            TextView name = convertView.findViewById(R.id.txtName);
            TextView balance = convertView.findViewById(R.id.txtBalance);
            TextView tv_balance = convertView.findViewById(R.id.tvBalance);
            TextView businessName = convertView.findViewById(R.id.txtBusinessName);
            // The business name is bound below but stays hidden in the row.
            businessName.setVisibility(View.GONE);

            tv_balance.setText(getResources().getString(R.string.balance) + ":");

            Member info = members.get(position);
            displayID.setText(info.displayID);
            name.setText(info.first_name + " " + info.last_name);
            // The balance is prefixed with the rupee sign, for example "₹ 250.00".
            FormUtils.appendAndSetText(new StringBuilder().append("₹ "), info.balance, balance);
            businessName.setText(info.businessName);

            return convertView;
        }

        public class MemberFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Member> gmlist = null;
                // A null or empty query returns the full list. Otherwise it does a
                // case-insensitive substring match on first name, last name or display ID;
                // business name is not searched. The query "ab" keeps a member with display ID
                // "AB102".
                if (constraint != null && constraint.length() > 0) {
                    gmlist = new ArrayList<Member>();
                    for (int i = 0; i < members.size(); i++) {
                        Member info = members.get(i);
                        if (info.first_name.toLowerCase().contains(constraint.toString().toLowerCase())
                                || info.last_name.toLowerCase().contains(constraint.toString().toLowerCase())
                                || info.displayID.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            gmlist.add(info);
                        }
                    }
                    results.count = gmlist.size();
                    results.values = gmlist;
                } else {
                    results.count = members.size();
                    results.values = members;
                }
                return results;

            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Each filter pass replaces the ListView's adapter with a new one over the
                // results. Later filtering then runs on the new adapter's list, not the original.
                MemberAdapter adapter = new MemberAdapter(FundTransfer.this, R.layout.list_item_fund_transfer, (ArrayList<Member>) results.values);
                listView.setAdapter(adapter);
            }
        }

    }

    /**
     * Serializable, so a member can be carried in an Intent extra.
     */
    public static class Member implements Serializable {

        public String customerId, displayID, first_name, last_name, balance, businessName;

        public Member(String customerId, String first_name, String last_name, String balance, String displayID, String businessName) {
            this.customerId = customerId;
            this.first_name = first_name;
            this.last_name = last_name;
            this.balance = balance;
            this.displayID = displayID;
            this.businessName = businessName;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results under request code 555 that carry data are handled. A cancelled or empty
        // result changes nothing.
        if (requestCode == 555) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String Response = data.getStringExtra("Response");

                    // Only responseCode42 counts as success and reloads the member list to show
                    // updated balances. Codes 43 and 44 only warn, and any other code is ignored.
                    if (Response.equals(ResponseCode.responseCode42.toString())) {
                        AppUtils.showToast(this, MessageType.SUCCESS, getResources().getString(R.string.fund_transfer_successful));
                        fetchMembers();
                    } else if (Response.equals(ResponseCode.responseCode43.toString())) {
                        AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.insufficient_balance));
                    } else if (Response.equals(ResponseCode.responseCode44.toString())) {
                        AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.failed_to_transfer_fund));
                    }
                }
            }
        }

    }
}
