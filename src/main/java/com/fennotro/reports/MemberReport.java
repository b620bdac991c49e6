/*
 * Fetches the member list and shows each member's name, mobile number and wallet balance. The
 * search box narrows the list by name, and tapping a row phones that member. onCreate shows the
 * shimmer and sends the request; onResponse builds one HashMap per member, wraps them in
 * MemberAdapter and hands that adapter to a MemberReportQueryListener on the SearchView. A tap
 * stores the row's number in the adapter's selectedMobile, then either calls at once or asks for
 * CALL_PHONE; the activity passes the permission result to the current adapter, which calls the
 * stored number if the permission was granted.
 */
package com.fennotro.reports;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.listeners.report.MemberReportQueryListener;
import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MemberReport extends AppCompatActivity implements ResponseListener {
    public ListView memberList;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout loadingShimmer;

    /**
     * An inner class, so it can use startActivity and MemberReport.this. It gets permission
     * results only because the activity passes them on in onRequestPermissionsResult.
     */
    public class MemberAdapter extends ArrayAdapter<HashMap<String, String>> implements ActivityCompat.OnRequestPermissionsResultCallback {
        public Context context;
        public int itemLayout;
        public ArrayList<HashMap<String, String>> members;
        /**
         * Holds the tapped number between the permission request and its result.
         */
        public String selectedMobile;
        /**
         * Created on first use and then reused by this adapter.
         */
        public MemberFilter filter;


        /**
         * members is the list passed in; MemberFilter searches it as this adapter's full set.
         */
        public MemberAdapter(Context context, int resource, ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);

            this.context = context;
            members = objects;
            itemLayout = resource;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new MemberFilter();
            }
            return filter;
        }

        /**
         * Puts +91 in front of the stored number. ACTION_CALL needs CALL_PHONE, so this runs only
         * after the permission check passes or a granted result arrives.
         */
        public final void callNumber(String Number) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:+91" + Number));
            startActivity(intent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            final View view = LayoutInflater.from(context).inflate(itemLayout, null);

            TextView name = view.findViewById(R.id.tvMemberName);
            final TextView mobileNumber = view.findViewById(R.id.tvMobileNumber);
            TextView balance = view.findViewById(R.id.tvBalance);
            ImageView imageView = view.findViewById(R.id.ivCall);

            // The position indexes this adapter's own list, which after filtering holds only the
            // matches.
            HashMap<String, String> item = members.get(position);
            name.setText(item.get("member_name"));
            mobileNumber.setText(item.get("mobile_number"));
            balance.setText(item.get("balance"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedMobile = FormUtils.getTextViewString(mobileNumber);
                    // Both branches of the rationale check make the same request, so no
                    // explanation is shown before the system prompt.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // 6479 is the request code for the call permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(MemberReport.this, Manifest.permission.CALL_PHONE)) {
                            ActivityCompat.requestPermissions(MemberReport.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                        } else
                            ActivityCompat.requestPermissions(MemberReport.this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                    } else {
                        callNumber(selectedMobile);
                    }
                }
            });

            // ViewUtils.applyClickEffect is applied to each row after its click listener is set.
            ViewUtils.applyClickEffect(view);
            return view;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only request code 6479 is handled; other codes are ignored.
            switch (requestCode) {
                case 6479: {
                    // An empty grantResults array, as when the request is cancelled, counts as
                    // denied and shows the toast.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callNumber(selectedMobile);
                    } else
                        AppUtils.showToast(MemberReport.this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
                }
            }
        }

        /**
         * As with any android Filter, performFiltering runs on a background thread and
         * publishResults runs on the UI thread.
         */
        public class MemberFilter extends Filter {

            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // A null or empty query returns this adapter's full list.
                if (charSequence != null && charSequence.length() > 0) {

                    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        HashMap<String, String> member = members.get(i);

                        // Case-insensitive substring match on member_name, so "AN" matches any
                        // name that contains "an" anywhere.
                        if (member.get("member_name").toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            tempList.add(member);
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;

                } else {
                    results.values = members;
                    results.count = members.size();
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Each result gets a new adapter with its own filter and selectedMobile. The
                // adapter given to the query listener in onResponse is not replaced here.
                ArrayList<HashMap<String, String>> values = (ArrayList<HashMap<String, String>>) filterResults.values;
                MemberAdapter adapter = new MemberAdapter(MemberReport.this, R.layout.member_view, values);
                memberList.setAdapter(adapter);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_report);

        getSupportActionBar().setTitle(R.string.member_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        memberList = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        loadingShimmer = findViewById(R.id.shimmer_layout);

        // A tap anywhere on the search box expands it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        // The list stays hidden behind the shimmer until onResponse.
        memberList.setVisibility(View.GONE);
        loadingShimmer.setVisibility(View.VISIBLE);

        // The member list request sends no parameters and passes false as the last ApiRequest
        // argument.
        HashMap<String, String> params = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.MEMBER_LIST, params, MemberReport.this, false);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            memberList.setVisibility(View.VISIBLE);
            loadingShimmer.setVisibility(View.GONE);

            ArrayList<HashMap<String, String>> members = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    // getString throws when a key is missing; the catch below stops the loop, and
                    // members added before that are kept.
                    String FirstName = object.getString("first_name");
                    String LastName = object.getString("last_name");
                    String MobileNumber = object.getString("mobile");
                    String CurrentBalance = object.getString("wallet_balance");

                    BigDecimal balance;
                    try {
                        // A balance that is not a valid decimal becomes zero.
                        balance = new BigDecimal(CurrentBalance);
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }

                    HashMap<String, String> member = new HashMap<>();
                    member.put("member_name", FirstName + " " + LastName);
                    member.put("mobile_number", MobileNumber);
                    // Rounded half up to two places, so 12.345 shows as 12.35 and 7 as 7.00.
                    balance = balance.setScale(2, RoundingMode.HALF_UP);
                    member.put("balance", balance.toPlainString());

                    members.add(member);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            MemberAdapter adapter = new MemberAdapter(this, R.layout.member_view, members);
            memberList.setAdapter(adapter);
            memberList.setEmptyView(emptyView);

            // The search listener is added only after a successful load, and only with this first
            // adapter.
            searchView.setOnQueryTextListener(new MemberReportQueryListener(this, adapter));
        } else {
            // On error the list is shown with no adapter, so the empty view appears.
            loadingShimmer.setVisibility(View.GONE);
            memberList.setVisibility(View.VISIBLE);
            memberList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to whichever adapter is current, so its selectedMobile is the one
        // called. The instanceof check skips the call while no adapter is set.
        if (memberList.getAdapter() instanceof MemberAdapter) {
            ((MemberAdapter) memberList.getAdapter()).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
