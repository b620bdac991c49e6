/*
 * Shows a searchable list of banks received in the "BankList" intent extra and hands the tapped
 * bank back to the calling activity. onCreate fills the list from the full banks field, and each
 * query change builds a fresh BankAdapter over either the matching subset or the full list.
 * Tapping a row sets RESULT_OK with the chosen BankItem under "Bank" and finishes the activity.
 */
package com.fennotro.wallet.money_transfer.aeps.instant_pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import aeps.device.BankItem;

import app.common.ViewUtils;

import java.util.ArrayList;

public class SelectBank extends AppCompatActivity {

    /**
     * Full unfiltered list that every search runs against. Without a "BankList" extra it stays
     * empty, so typing a query then shows only the empty view.
     */
    public ArrayList<BankItem> banks = new ArrayList<>();
    public SearchView searchView;
    public ListView bankList;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        bankList = findViewById(R.id.lvBank);
        emptyView = findViewById(R.id.empty_view);

        // Expands the search field on a tap anywhere on the view, not only on its search icon, so
        // the user can start typing straight away.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        if(intent.hasExtra("BankList")){
            // Unchecked cast: the caller must put an ArrayList of BankItem under this key, or a
            // ClassCastException is thrown here.
            banks = (ArrayList<BankItem>) intent.getSerializableExtra("BankList");
            BankAdapter adapter = new BankAdapter(this, R.layout.circle_view, banks);
            bankList.setAdapter(adapter);
            bankList.setEmptyView(emptyView);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling; the list is
                // already filtered on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                BankAdapter adapter;
                // Both sides are lowercased, so a query "sb" matches a name such as "SBI". An
                // empty query puts the full list back.
                if (s.length() > 0) {
                    // Case-insensitive match on the bank name
                    ArrayList<BankItem> filteredBanks = new ArrayList<>();
                    for (int i = 0; i < banks.size(); i++) {
                        BankItem bankItem = banks.get(i);
                        String bank = bankItem.bankName.toLowerCase();
                        if (bank.contains(s.toLowerCase())) {
                            filteredBanks.add(bankItem);
                        }
                    }
                    adapter = new BankAdapter(SelectBank.this, R.layout.circle_view, filteredBanks);
                } else {
                    adapter = new BankAdapter(SelectBank.this, R.layout.circle_view, banks);
                }
                // A new adapter is installed on every keystroke. The empty view is set again so
                // that it appears when no bank name matches.
                bankList.setAdapter(adapter);
                bankList.setEmptyView(emptyView);
                return false;
            }
        });
    }

    /**
     * Renders each bank as a circle_view row showing its name, and finishes the activity when a
     * row is tapped.
     */
    public class BankAdapter extends ArrayAdapter<BankItem> {

        public Context context;
        public int layoutId;
        public ArrayList<BankItem> items;

        public BankAdapter(Context context, int layoutResourceId, ArrayList<BankItem> items) {
            super(context, layoutResourceId, items);

            this.context = context;
            this.layoutId = layoutResourceId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and never reuses convertView.
            View circleView = LayoutInflater.from(this.context).inflate(layoutId, null);

            TextView tvCircle = circleView.findViewById(R.id.tvCircle);
            BankItem bankItem = items.get(position);
            tvCircle.setText(bankItem.bankName);

            circleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The BankItem comes from this adapter's own list, so after filtering it is
                    // the item at the filtered position. The caller reads it back under "Bank" in
                    // its activity result.
                    Intent intent = new Intent(SelectBank.this, AEPSActivity.class);
                    intent.putExtra("Bank", bankItem);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(circleView);
            return circleView;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like back, so the caller gets no RESULT_OK and no "Bank" extra.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
