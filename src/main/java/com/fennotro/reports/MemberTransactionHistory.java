/*
 * Shows a searchable list of members fetched from the server and opens another screen for the
 * member a user taps. onCreate reads which mode the launching intent asks for, shows a shimmer
 * placeholder and sends the member-list request. onResponse parses the reply's JSON array into
 * DetailRecord rows, wraps them in MemberListAdapter and gives that adapter to the search
 * listener. The adapter's MemberFilter keeps rows that contain the query, ignoring case, and
 * installs a new adapter over the matches. The isProfitReport and isEditMember flags are set only
 * in onCreate and decide which activity a row tap starts.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.other_services.EditMember;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.DetailRecord;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.listeners.report.MemberTransactionHistoryQueryListener;
import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberTransactionHistory extends AppCompatActivity implements ResponseListener {


    public ListView listView;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Mode flags copied from the launching intent. At most one can be true, because onCreate looks
     * at the edit-member extra only when the profit-report extra is absent.
     */
    public Boolean isProfitReport = false, isEditMember = false;

    @Override
    public void onResponse(String encryptedOrEmptyResponse, boolean isError) {
        // A reply fills the list; a failed request only swaps the shimmer placeholder for it.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<DetailRecord> details = new ArrayList<>();
            try {
                // The reply must be a JSON array of member objects. A missing key or a non-array
                // reply throws and is caught below, and records added before that point are kept,
                // so a bad third entry still shows the first two.
                JSONArray jArray = new JSONArray(encryptedOrEmptyResponse);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);

                    String mId = json_data.getString("customer_id");
                    String fName = json_data.getString("first_name");
                    String lName = json_data.getString("last_name");
                    String walletBalance = json_data.getString("wallet_balance");
                    String customerDisplayId = json_data.getString("customer_display_id");
                    BigDecimal balance;
                    // A balance that is not a number becomes zero, and rounding half-up to two
                    // places gives fixed cents: "12.345" shows as "12.35", "7" as "7.00" and "abc"
                    // as "0.00".
                    try { balance = new BigDecimal(walletBalance); } catch (Exception e) { balance = BigDecimal.ZERO; }
                    walletBalance = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    details.add(new DetailRecord(mId, fName, lName, walletBalance, customerDisplayId));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The empty view is attached even when parsing failed, so an empty or unreadable reply
            // shows it instead of a blank list.
            listView.setEmptyView(emptyView);
            MemberListAdapter memberListAdapter = new MemberListAdapter(MemberTransactionHistory.this, R.layout.member_list_view, details);
            listView.setAdapter(memberListAdapter);
            // The search listener gets this adapter, so each new reply replaces the adapter that
            // searches run against.
            searchView.setOnQueryTextListener(new MemberTransactionHistoryQueryListener(this,memberListAdapter));
        }
    }

    /**
     * Adapter over DetailRecord rows. members is the same list handed to ArrayAdapter, and both
     * getView and the filter read from it.
     */
    public class MemberListAdapter extends ArrayAdapter<DetailRecord> {
        public Context context;
        public ArrayList<DetailRecord> members;
        public int layoutResID;
        public MemberFilter filter;

        public class MemberFilter extends Filter {

            @Override
            public Filter.FilterResults performFiltering(final CharSequence constraint) {

                final FilterResults filterResults = new FilterResults();

                // A null or empty query keeps every member. Otherwise a row matches when its
                // second, third or fourth value contains the query, ignoring case, so "ab" matches
                // both "ABC" and "xaby".
                if (constraint != null && constraint.length() > 0) {

                    final ArrayList<DetailRecord> tempList = new ArrayList<>();

                    for (int i = 0; i < members.size(); i++) {
                        DetailRecord row = members.get(i);
                        if (row.secondValue.toLowerCase().contains(constraint.toString().toLowerCase()) || row.thirdValue.toLowerCase().contains(constraint.toString().toLowerCase()) || row.fourthValue.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(row);
                        }
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;

                } else {
                    filterResults.count = members.size();
                    filterResults.values = members;
                }
                return filterResults;
            }

            @Override
            public void publishResults(final CharSequence constraint, final FilterResults results) {
                // Results are shown by installing a new adapter over the matched list, not by
                // changing this adapter's data, so the new adapter's members is the filtered list.
                final MemberListAdapter memberListAdapter = new MemberListAdapter(MemberTransactionHistory.this, R.layout.member_list_view, (ArrayList<DetailRecord>) results.values);
                listView.setAdapter(memberListAdapter);
            }
        }

        public MemberListAdapter(Context context, int resource, ArrayList<DetailRecord> objects) { // Create the member list
            super(context, resource, objects);
            this.context = context;
            this.members = objects;
            this.layoutResID = resource;
        }

        @Override
        public Filter getFilter() {  // For searching members
            // One filter is created on first use and reused for later queries.
            if (filter == null)
                filter = new MemberFilter();

            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = LayoutInflater.from(context).inflate(layoutResID, null);
            TextView tvMemberName = rowView.findViewById(R.id.tvMemberName);
            TextView tvDisplayID = rowView.findViewById(R.id.tvDisplayID);
            // Each row captures its own record, so the click handler below opens the member that
            // was tapped.
            final DetailRecord record = members.get(position); // member shown in this row
            FormUtils.appendAndSetText(new StringBuilder().append(record.secondValue).append(" "), record.thirdValue, tvMemberName);
            tvDisplayID.setText(record.fourthValue);

            rowView.setOnClickListener(new View.OnClickListener() { // If member is clicked
                @Override
                public void onClick(View view) {
                    Intent history;
                    // The tap target follows the mode flags: profit report first, then edit
                    // member, otherwise transaction history. Every target gets the record under
                    // the "Details" key, which MemberTransactionHistoryDetails reads back as its
                    // member.
                    if (isProfitReport)
                        history = new Intent(context, MemberProfitReport.class);
                    else if(isEditMember)
                        history = new Intent(context, EditMember.class);
                    else
                        history = new Intent(context, MemberTransactionHistoryDetails.class);
                    history.putExtra("Details", record);
                    startActivity(history);
                }
            });
            ViewUtils.applyClickEffect(rowView);
            return rowView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history);

        // Default title; the branch below replaces it when the intent carries a mode extra.
        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        if (intent.hasExtra("isProfitReport")) {
            isProfitReport = intent.getBooleanExtra("isProfitReport", false);
            getSupportActionBar().setTitle(R.string.member_profit_report);
        } else if (intent.hasExtra("isEditMember")) {
            isEditMember = intent.getBooleanExtra("isEditMember", false);
            getSupportActionBar().setTitle(R.string.select_member);
        }

        // Expand the search field when it is clicked.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        // The list stays hidden behind the shimmer until onResponse runs, which reverses both
        // visibilities whether or not the request failed.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        // The member list is requested with no parameters and with the final flag false, the same
        // value the details screen uses for its first load behind the shimmer. This activity is
        // the listener, so the reply arrives in onResponse.
        new ApiRequest(MemberTransactionHistory.this, MemberTransactionHistory.this, ApiUrls.MEMBER_LIST, params, this, false).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
