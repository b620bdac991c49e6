/*
 * Read-only screen that lists the bank accounts returned by one request. A shimmer placeholder
 * shows until onResponse arrives, and the JSON array is then parsed into BankDetailItem objects.
 * The inner adapter inflates one row per item, turns the stored account-type code into a label,
 * picks a logo by bank name and offers a share action. The placeholder layout is attached as the
 * list's empty view only after a successful parse.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.ChoiceConstants;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankDetails extends AppCompatActivity implements ResponseListener {

    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyViewLayout;
    public ListView listView;

    /**
     * accountType holds the raw code from the server; getView turns it into a label.
     */
    public class BankDetailItem {
        public String name, accountNumber, accountHolder, accountType, branch, ifscCode;

        public BankDetailItem(String name, String accountNumber, String accountHolder, String accountType, String branch, String ifscCode) {
            this.name = name;
            this.accountNumber = accountNumber;
            this.accountHolder = accountHolder;
            this.accountType = accountType;
            this.branch = branch;
            this.ifscCode = ifscCode;
        }
    }

    /**
     * The context, layout id and list are kept here because getView inflates rows and reads items
     * directly, rather than going through the ArrayAdapter accessors.
     */
    public class BankDetailsAdapter extends ArrayAdapter<BankDetailItem> {

        public Context context;
        public int layoutResID;
        public ArrayList<BankDetailItem> items;

        public BankDetailsAdapter(Context context, int layoutResourceID, ArrayList<BankDetailItem> items) {
            super(context, layoutResourceID, items);

            this.context = context;
            this.layoutResID = layoutResourceID;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so convertView is never reused.
            View rowView = LayoutInflater.from(context).inflate(layoutResID, null);

            TextView tvBankName = rowView.findViewById(R.id.tvBankName);
            TextView tvAccNo = rowView.findViewById(R.id.tvAccNo);
            TextView tvAccHolder = rowView.findViewById(R.id.tvAccHolder);
            TextView tvAccTypeLabel = rowView.findViewById(R.id.tvAccTypeLabel);
            TextView tvAccType = rowView.findViewById(R.id.tvAccType);
            TextView tvBranchLabel = rowView.findViewById(R.id.tvBranchLabel);
            TextView tvBranch = rowView.findViewById(R.id.tvBranch);
            TextView tvIFSCCode = rowView.findViewById(R.id.tvIFSCCode);
            ImageButton imgBtnShare = rowView.findViewById(R.id.imgBtnShare);
            ImageView ivLogo = rowView.findViewById(R.id.ivLogo);

            tvAccTypeLabel.setText(getResources().getString(R.string.account_type) + ":");
            tvBranchLabel.setText(getResources().getString(R.string.branch) + ":");

            BankDetailItem item = items.get(position);
            tvBankName.setText(item.name);
            tvAccNo.setText(item.accountNumber);
            tvAccHolder.setText(item.accountHolder);

            // A code matching neither choice leaves tvAccType with whatever text the layout gives
            // it, and the shared text then repeats that.
            if (item.accountType.equals(ChoiceConstants.choice1.toString())) {
                tvAccType.setText(R.string.saving);
            } else if (item.accountType.equals(ChoiceConstants.choice2.toString())) {
                tvAccType.setText(R.string.current);
            }

            tvBranch.setText(item.branch);
            tvIFSCCode.setText(item.ifscCode);

            imgBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each line after the bank name pairs a translated label with a value. The
                    // account type is taken from the row's displayed label rather than the raw
                    // code, so the shared text matches what the row shows.
                    String shareText = item.name + "\n" + getResources().getString(R.string.account_holder) + ": " + item.accountHolder + "\n" + getResources().getString(R.string.account_number) + ": " + item.accountNumber + "\n" + getResources().getString(R.string.ifsc_code) + ": " + item.ifscCode + "\n" + getResources().getString(R.string.account_type) + ": " + tvAccType.getText().toString().trim() + "\n" + getResources().getString(R.string.branch) + ": " + item.branch;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // The chooser lets the user pick the receiving app, with the share_to string
                    // as its title.
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_to)));
                }
            });
            ViewUtils.applyClickEffect(imgBtnShare);

            // -1 means no matching logo. Names are trimmed and compared ignoring case, so a name
            // with different case or trailing spaces still matches, and the first entry accepts
            // two spellings for the same logo.
            int flag = -1;
            if (item.name.trim().equalsIgnoreCase("Kotak Bank") || item.name.trim().equalsIgnoreCase("Kotak Mahindra Bank")) {
                flag = R.drawable.ic_kotak;
            } else if (item.name.trim().equalsIgnoreCase("ICICI Bank")) {
                flag = R.drawable.ic_icici;
            } else if (item.name.trim().equalsIgnoreCase("State Bank of India")) {
                flag = R.drawable.ic_state_bank_of_india;
            } else if (item.name.trim().equalsIgnoreCase("HDFC Bank")) {
                flag = R.drawable.ic_hdfc_bank;
            } else if (item.name.trim().equalsIgnoreCase("Union Bank of India")) {
                flag = R.drawable.ic_union_bank_of_india;
            } else if (item.name.trim().equalsIgnoreCase("Maharashtra Gramin Bank")) {
                flag = R.drawable.ic_maharashtra_gramin_bank;
            } else if (item.name.trim().equalsIgnoreCase("IndusInd Bank")) {
                flag = R.drawable.ic_indusind_bank;
            } else if (item.name.trim().equalsIgnoreCase("UCO Bank")) {
                flag = R.drawable.ic_uco_bank;
            } else if (item.name.trim().equalsIgnoreCase("Bank of Baroda")) {
                flag = R.drawable.ic_bank_of_baroda;
            } else if (item.name.trim().equalsIgnoreCase("Bank of India")) {
                flag = R.drawable.ic_bank_of_india;
            } else if (item.name.trim().equalsIgnoreCase("Bank of Maharashtra")) {
                flag = R.drawable.ic_bank_of_maharashtra;
            } else if (item.name.trim().equalsIgnoreCase("Bandhan Bank")) {
                flag = R.drawable.ic_bandhan_bank;
            }

            // When a logo is found, the name view keeps its layout visibility. When none is found,
            // the name is shown and the logo hidden.
            if (flag != -1) {
                ivLogo.setImageResource(flag);
            } else {
                tvBankName.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.GONE);
            }

            return rowView;
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going back closes this screen before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);

        getSupportActionBar().setTitle(R.string.bank_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.lvBankDetails);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyViewLayout = findViewById(R.id.empty_view);

        // The shimmer stands in for the list until the response arrives, an error response too.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        new ApiRequest(this, this, ApiUrls.bankDetailsUrl, new HashMap<>(), this, false).send();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // The shimmer is swapped for the list before the error flag is checked, so loading ends
        // even on an error reply.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!error) {
            ArrayList<BankDetailItem> items = new ArrayList<BankDetailItem>();

            try {
                // If the response is not a JSON array, or any entry lacks one of the six keys, an
                // exception is thrown and caught below. No adapter is set and the list stays
                // blank.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    String bankName = jsonObject1.getString("name");
                    String accountNumber = jsonObject1.getString("account_number");
                    String accountHolder = jsonObject1.getString("ac_holder_name");
                    String accountType = jsonObject1.getString("ac_type");
                    String branch = jsonObject1.getString("branch");
                    String ifscCode = jsonObject1.getString("ifsc");

                    items.add(new BankDetailItem(bankName, accountNumber, accountHolder, accountType, branch, ifscCode));
                }

                BankDetailsAdapter adapter = new BankDetailsAdapter(BankDetails.this, R.layout.list_item_bank_details, items);
                listView.setAdapter(adapter);

                // The empty view is attached only here, after a successful parse, so an empty
                // array such as "[]" shows emptyViewLayout, while an error reply shows neither it
                // nor any rows.
                listView.setEmptyView(emptyViewLayout);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
