/*
 * Fetches the customer's saved bank accounts from the server, shows them in a list, and opens
 * AddBank to add a new account or edit an existing one. onCreate hides the list behind a shimmer
 * placeholder and calls loadBanks. The ApiRequest's reply comes back through onResponse, which
 * parses the JSON array into BankAccount objects, installs a new BankAdapter and reveals the list.
 * The add button and each row's edit button both start AddBank with request code 1111.
 * onActivityResult reloads the list only when that screen returns RESULT_OK.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.BankAccount;
import app.common.ChoiceConstants;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerBanks extends AppCompatActivity implements ResponseListener {

    public ListView bankList;
    public FloatingActionButton addButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Sends the account-list request with an empty parameter map. This activity is both the
     * context and the ResponseListener, so the reply lands in onResponse. The flag goes straight
     * to ApiRequest: onCreate passes false while the shimmer is up, and the reload after AddBank
     * passes true.
     */
    public final void loadBanks(Boolean isLoading) {
        new ApiRequest(this, CustomerBanks.this, ApiEndpoints.LOAD_BANK_ACCOUNTS, new HashMap<>(), CustomerBanks.this, isLoading).send();
    }

    /**
     * Binds each BankAccount to one row of the given layout. bankItems is the same list handed to
     * the superclass, so a position from the ListView indexes it directly.
     */
    public class BankAdapter extends ArrayAdapter<BankAccount> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<BankAccount> bankItems;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView. The edit
            // listener set below is therefore always bound to this position's account.
            View row = LayoutInflater.from(context).inflate(layoutResourceId, null);

            final TextView tvAccountHolderName = row.findViewById(R.id.tvAccountHolderName);
            TextView tvBank = row.findViewById(R.id.tvBank);
            TextView tvAccountType = row.findViewById(R.id.tvAccountType);
            TextView tvAccountNumber = row.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = row.findViewById(R.id.tvIFSCCode);
            TextView tvBranch = row.findViewById(R.id.tvBranch);
            TextView tvMobileNumber = row.findViewById(R.id.tvMobileNumber);
            Button btnEdit = row.findViewById(R.id.btnEdit);

            BankAccount bankAccount = bankItems.get(position);
            tvAccountHolderName.setText(bankAccount.accountHolderName);
            tvBank.setText(bankAccount.bankName);
            // The account type label comes from matching the raw code against the two
            // ChoiceConstants values. Any other code gets an empty label.
            if (bankAccount.accountType.equals(ChoiceConstants.savingAccount.toString())) {
                tvAccountType.setText(R.string.saving);
            } else if (bankAccount.accountType.equals(ChoiceConstants.currentAccount.toString())) {
                tvAccountType.setText(R.string.current);
            } else {
                tvAccountType.setText("");
            }
            tvAccountNumber.setText(bankAccount.accountNumber);
            tvIFSCCode.setText(bankAccount.ifscCode);
            tvBranch.setText(bankAccount.branch);
            tvMobileNumber.setText(bankAccount.mobileNumber);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Editing reuses AddBank, passing the account as the "Bank" extra and setting
                    // isEdit. It uses the same 1111 request code as adding, so a successful edit
                    // triggers the same reload.
                    Intent intent = new Intent(CustomerBanks.this, AddBank.class);
                    intent.putExtra("Bank", bankAccount);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 1111);
                }
            });
            ViewUtils.applyClickEffect(btnEdit);
            return row;
        }

        public BankAdapter(Context context, int resource, ArrayList<BankAccount> objects) {
            super(context, resource, objects);
            this.context = context;
            this.layoutResourceId = resource;
            this.bankItems = objects;
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Shimmer is swapped for the list on success, and on an error reply too.
            bankList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            // Every element must carry all nine string fields. getString throws on a missing key,
            // and the catch below then keeps only the accounts parsed before the bad element.
            ArrayList<BankAccount> bankItems = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String id = object.getString("id");
                    String ac_holder_name = object.getString("ac_holder_name");
                    String bank_id = object.getString("bank_id");
                    String name = object.getString("name");
                    String ac_type = object.getString("ac_type");
                    String account_number = object.getString("account_number");
                    String ifsc = object.getString("ifsc");
                    String branch = object.getString("branch");
                    String mobile_number = object.getString("mobile_number");
                    BankAccount bankAccount = new BankAccount(id, ac_holder_name, bank_id, name, ac_type, account_number, ifsc, branch, mobile_number);
                    bankItems.add(bankAccount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh adapter replaces any earlier one on every successful load. The ListView
            // shows emptyView whenever the parsed list has no items, including when parsing failed
            // on the first element.
            BankAdapter adapter = new BankAdapter(CustomerBanks.this, R.layout.bank_view, bankItems);
            bankList.setAdapter(adapter);
            bankList.setEmptyView(emptyView);
        } else {
            bankList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return under request code 1111 triggers a reload. Backing out of
        // AddBank leaves the current list untouched, and the shimmer is not shown again for a
        // reload.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadBanks(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_banks);
        getSupportActionBar().setTitle(R.string.banks);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankList = findViewById(R.id.lvBanks);
        addButton = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerBanks.this, AddBank.class);
                startActivityForResult(intent, 1111);
            }
        });

        // The list stays hidden and the shimmer visible until the first onResponse swaps them.
        bankList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        loadBanks(false);
        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
