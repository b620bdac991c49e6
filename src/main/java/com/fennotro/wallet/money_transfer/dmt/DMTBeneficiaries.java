/*
 * Shows a sender's transfer limits and saved beneficiaries, and lets the user filter them by name,
 * pick one for a transfer, delete one or add a new one. onCreate reads the sender from the
 * launching Intent and calls loadBeneficiaries. That reply lands in onResponse, which fills the
 * limit gauge and rebuilds the beneficiaries list and its adapter. The inner BeneficiaryAdapter
 * builds each row: selecting starts DMTMoneyTransfer, deleting posts a request, and a delete reply
 * with status 67 reloads the list. Adding opens DMTAddBeneficiary with request code 1111, and a
 * RESULT_OK return also triggers a reload.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.Beneficiary;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTBeneficiaries extends AppCompatActivity implements ResponseListener {

    public SearchView search;
    public ListView lvBeneficiaries;
    public FloatingActionButton fabAdd;
    public TextView tvMobileNumber, tvSenderName, tvAvailable, tvLimit, tvUtilized, tvCount;
    public ProgressBar progressBar;
    /**
     * Replaced with a fresh list on each successful list reply. The search filter reads it, so
     * filtering always works on the latest load.
     */
    public ArrayList<Beneficiary> beneficiaries = new ArrayList<>();
    public RelativeLayout empty_view;

    @Override
    public void onResponse(String msg, boolean isError) {
        // Clears the old list first, so if parsing fails part-way the adapter shows only the
        // beneficiaries read before the failure.
        if(!isError){
            beneficiaries = new ArrayList<>();
            try {
                JSONObject jObj = new JSONObject(msg);

                // Get Sender Details and Set it into View
                JSONObject senderDetails = jObj.getJSONObject("sender");
                String balance = senderDetails.getString("balance");
                String max_limit = senderDetails.getString("max_limit");

                BigDecimal availableLimit = BigDecimal.ZERO, limit = BigDecimal.ZERO, utilizedLimit;

                // An unparsable balance or max_limit becomes zero instead of aborting the whole
                // reply.
                try {
                    availableLimit = new BigDecimal(balance.trim());
                } catch (Exception ex){
                    availableLimit = BigDecimal.ZERO;
                }

                try {
                    limit = new BigDecimal(max_limit.trim());
                } catch (Exception ex){
                    limit = BigDecimal.ZERO;
                }

                // Worked example: balance 2500 and max_limit 10000 give utilized 7500. Then
                // 7500/10000 = 0.7500 at scale 4, times 100 is 75.0000, so the gauge shows 75 and
                // "75%". RoundingMode.DOWN truncates, so 1/3 becomes 0.3333, giving 33. If limit
                // is zero, divide throws ArithmeticException; the outer catch then skips the list
                // parsing, and the list stays empty.
                utilizedLimit = limit.subtract(availableLimit);
                BigDecimal utilized = utilizedLimit.divide(limit, 4, RoundingMode.DOWN).multiply(new BigDecimal(100));

                progressBar.setProgress(utilized.intValue());
                tvCount.setText(utilized.intValue() + "%");
                // toPlainString keeps stripped values in plain digits: 2500 strips to 2.5E+3 but
                // prints as "2500".
                tvAvailable.setText(availableLimit.stripTrailingZeros().toPlainString());
                tvLimit.setText(limit.stripTrailingZeros().toPlainString());
                tvUtilized.setText(utilizedLimit.stripTrailingZeros().toPlainString());

                JSONObject beneficiaryListDetails = jObj.getJSONObject("beneficiary");

                // The array is nested as beneficiary → Beneficiary. All six keys are read with
                // getString, so one missing key in any entry ends parsing at that entry.
                JSONArray beneficiaryList = beneficiaryListDetails.getJSONArray("Beneficiary");
                for (int i = 0; i < beneficiaryList.length(); i++){
                    JSONObject beneficiaryDetails = beneficiaryList.getJSONObject(i);
                    String code = beneficiaryDetails.getString("BeneficiaryCode");
                    String name = beneficiaryDetails.getString("BeneficiaryName");
                    String accountNumber = beneficiaryDetails.getString("AccountNumber");
                    String accountType = beneficiaryDetails.getString("AccountType");
                    String ifscCode =  beneficiaryDetails.getString("IFSC");
                    String bank = beneficiaryDetails.getString("Bankname");

                    Beneficiary beneficiary = new Beneficiary(code, name, accountNumber, accountType, ifscCode, bank);
                    beneficiaries.add(beneficiary);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs outside the try, so the list and empty view are refreshed even after a parse
            // failure.
            BeneficiaryAdapter beneficiaryAdapter = new BeneficiaryAdapter(DMTBeneficiaries.this, R.layout.beneficiary_view, beneficiaries);
            lvBeneficiaries.setAdapter(beneficiaryAdapter);
            lvBeneficiaries.setEmptyView(empty_view);
        }
    }

    /**
     * Also serves as the listener for its own delete requests, which keeps delete replies apart
     * from the activity's list replies.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<Beneficiary> implements ResponseListener {
        public Context context;
        public int layoutId;
        public ArrayList<Beneficiary> items;

        public BeneficiaryAdapter(Context context, int layoutResourceId, ArrayList<Beneficiary> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.layoutId = layoutResourceId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every call instead of reusing convertView. The click handlers
            // below capture this row's beneficiary and its code view.
            final View view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView tvBeneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryCode = view.findViewById(R.id.tvBeneficiaryCode);
            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
            TextView tvBank = view.findViewById(R.id.tvBank);

            Button btnSelect = view.findViewById(R.id.btnSelect);
            Button btnDelete = view.findViewById(R.id.btnDelete);

            Beneficiary beneficiary = items.get(position);

            tvBeneficiaryName.setText(beneficiary.beneficiaryName);
            tvBeneficiaryCode.setText(beneficiary.beneficiaryCode);
            tvAccountNumber.setText(beneficiary.accountNumber);
            tvIFSCCode.setText(beneficiary.ifscCode);
            tvBank.setText(beneficiary.bankName);

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole Beneficiary and the sender's number from tvMobileNumber to
                    // the transfer screen.
                    Intent intent = new Intent(DMTBeneficiaries.this, DMTMoneyTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    FormUtils.putTextViewExtra(tvMobileNumber, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    FormUtils.putTextViewValue(tvMobileNumber, params, "mobile_number");
                    // The code is read back from the row's text view, trimmed and encrypted. This
                    // matches how loadBeneficiaries encrypts the mobile number.
                    params.put("code", AppUtils.encrypt(tvBeneficiaryCode.getText().toString().trim()));

                    ApiRequest apiRequest = new ApiRequest(DMTBeneficiaries.this, DMTBeneficiaries.this, ApiEndpoints.DELETE_BENEFICIARY, params, BeneficiaryAdapter.this, true);
                    apiRequest.send();
                }
            });

            ViewUtils.applyClickEffect(btnDelete, btnSelect);

            return view;
        }


        @Override
        public void onResponse(String msg, boolean isError) {
            if(!isError){
                try {
                    JSONObject jObj = new JSONObject(msg);

                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    AppUtils.showToast(context, MessageType.INFO, message);

                    // Status 67 triggers a full reload from the server instead of removing the row
                    // locally. Status 68 only shows the message.
                    if(status.equals(ResponseCode.responseCode67.toString())){
                        loadBeneficiaries();
                    } else
                    if(status.equals(ResponseCode.responseCode68.toString())) { }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public final void loadBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        // Reads the sender from tvMobileNumber, so it depends on onCreate having set that view
        // from the Intent first.
        params.put("mobile_number", AppUtils.encrypt(tvMobileNumber.getText().toString().trim()));
        ApiRequest apiRequest = new ApiRequest(DMTBeneficiaries.this, DMTBeneficiaries.this, ApiEndpoints.BENEFICIARY_LIST, params, this, true);
        apiRequest.send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111 matches the request code the add button uses, so only an add that finished with
        // RESULT_OK reloads the list.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                loadBeneficiaries();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        search = findViewById(R.id.txtSearch);
        lvBeneficiaries = findViewById(R.id.lvBeneficiaries);
        fabAdd = findViewById(R.id.fabAdd);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tvSenderName = findViewById(R.id.tvSenderName);
        tvAvailable = findViewById(R.id.tvAvailable);
        tvUtilized = findViewById(R.id.tvUtilized);
        tvLimit = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        tvCount = findViewById(R.id.tvCount);
        empty_view = findViewById(R.id.empty_view);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Both extras must be present. Otherwise the header stays empty, and no list is requested.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("SenderName")){
            tvMobileNumber.setText(intent.getStringExtra("MobileNumber"));
            tvSenderName.setText(intent.getStringExtra("SenderName"));
            loadBeneficiaries();
        }

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DMTBeneficiaries.this, DMTAddBeneficiary.class);
                FormUtils.putTextViewExtra(tvMobileNumber, intent, "MobileNumber");
                // The request code 1111 ties the result back to onActivityResult.
                startActivityForResult(intent, 1111);
            }
        });


        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Does a case-insensitive substring match on beneficiaryName over the last loaded
                // list. For example, "ra" matches "Ravi" and "Kumar". An empty query restores the
                // full list.
                ArrayList<Beneficiary> beneficiaryList = new ArrayList<>();
                BeneficiaryAdapter beneficiaryAdapter;

                if(s.length() > 0){
                    for(int i = 0; i < beneficiaries.size(); i++) {
                        Beneficiary beneficiary = beneficiaries.get(i);
                        String beneficiaryName = beneficiary.beneficiaryName.toLowerCase();
                        if(beneficiaryName.contains(s.toLowerCase())){
                            beneficiaryList.add(beneficiary);
                        }
                    }
                    beneficiaryAdapter = new BeneficiaryAdapter(DMTBeneficiaries.this, R.layout.beneficiary_view, beneficiaryList);
                } else {
                    beneficiaryAdapter = new BeneficiaryAdapter(DMTBeneficiaries.this, R.layout.beneficiary_view, beneficiaries);
                }

                // Sets a new adapter on each keystroke. Returning false leaves the SearchView's
                // default handling in place.
                lvBeneficiaries.setAdapter(beneficiaryAdapter);
                lvBeneficiaries.setEmptyView(empty_view);
                return false;
            }
        });

    }


    @Override
    public boolean onSupportNavigateUp() {
        // Finishes through the back action so the up arrow behaves like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
