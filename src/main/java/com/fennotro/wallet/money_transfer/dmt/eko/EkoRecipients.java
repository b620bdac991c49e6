/*
 * Shows the remitter's transfer limits and their saved recipients, and lets the user search, add
 * or select a recipient. onCreate reads the remitter's details and limits from the launching
 * Intent, fills the header, shows an empty list and then requests the recipient list. onResponse
 * rebuilds the shared beneficiaries field from the reply and rebinds the list. Search filters that
 * same field in memory. Returning from the add screen with RESULT_OK (request code 1111) triggers
 * a reload. Selecting a row opens the transfer screen with that recipient and the sender mobile.
 */
package com.fennotro.wallet.money_transfer.dmt.eko;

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

import app.ui.text.FormUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.moneytransfer.beneficiary.eko.bank.BankInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoRecipients extends AppCompatActivity implements ResponseListener {

    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    public TextView senderName, mobileNumber, availableLimit, utilizedLimit, totalLimit, countView;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;
    /**
     * Master list for the screen; the search filter reads it and onResponse replaces it with a new
     * list after each successful load.
     */
    public ArrayList<BankInfo> beneficiaries = new ArrayList<>();
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_recipients);
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderName = findViewById(R.id.tvSenderName);
        mobileNumber = findViewById(R.id.tvMobileNumber);
        availableLimit = findViewById(R.id.tvAvailable);
        utilizedLimit = findViewById(R.id.tvUtilized);
        totalLimit = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // Tapping the collapsed search view expands it, so the whole widget acts as the open
        // target and not only its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All five extras must be present; otherwise the header stays blank and no recipient
        // request is sent.
        if (intent.hasExtra("mobile") && intent.hasExtra("used_limit") && intent.hasExtra("total_limit") && intent.hasExtra("available_limit") && intent.hasExtra("name")) {
            String mobileNo = intent.getStringExtra("mobile");
            String utilized_limit = intent.getStringExtra("used_limit");
            String total_limit = intent.getStringExtra("total_limit");
            String available_limit = intent.getStringExtra("available_limit");
            String dmt_username = intent.getStringExtra("name");

            senderName.setText(dmt_username);
            mobileNumber.setText(mobileNo);

            BigDecimal availableAmount = BigDecimal.ZERO;
            BigDecimal utilizedAmount = BigDecimal.ZERO;
            BigDecimal totalAmount = BigDecimal.ZERO;

            // Each limit is parsed separately and falls back to zero on a null or unparseable
            // string, so one bad value does not blank the others.
            try {
                availableAmount = new BigDecimal(available_limit.trim());
            } catch (Exception e) {
            }

            try {
                utilizedAmount = new BigDecimal(utilized_limit.trim());
            } catch (Exception e) {
            }

            try {
                totalAmount = new BigDecimal(total_limit.trim());
            } catch (Exception e) {
            }

            // Utilized share of the total limit; a zero total is skipped to avoid division by zero
            // and leaves 0%. Example: used 2500, total 10000 gives 0.2500, times 100 is 25, shown
            // as 25%; 1/3 gives 0.3333, 33.33, truncated by intValue to 33.
            BigDecimal percentage = BigDecimal.ZERO;
            if (totalAmount.compareTo(BigDecimal.ZERO) != 0) {
                percentage = utilizedAmount.divide(totalAmount, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
            }

            progressBar.setProgress(percentage.intValue());
            countView.setText(percentage.intValue() + "%");

            FormUtils.setStrippedDecimalText(availableAmount, availableLimit);
            FormUtils.setStrippedDecimalText(totalAmount, totalLimit);
            FormUtils.setStrippedDecimalText(utilizedAmount, utilizedLimit);

            // Binds an empty adapter first so the empty view is wired up before the network reply
            // arrives.
            showBeneficiaries(beneficiaries);

            // Must run after the mobile number is written to mobileNumber, because the request
            // reads it from that view.
            loadBeneficiaries();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EkoRecipients.this, EkoAddRecipient.class);
                FormUtils.putTextViewExtra(mobileNumber, intent, "MobileNumber");
                // The request code 1111 is matched in onActivityResult to reload the list after a
                // recipient is added.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            // Filters by case-insensitive substring match on impsStatus; an empty query restores
            // the full list. Results are rebuilt from beneficiaries on every keystroke, so the
            // filter never narrows a previously filtered list.
            @Override
            public boolean onQueryTextChange(String newString) {
                ArrayList<BankInfo> tempBeneficiaries;
                if (newString.length() > 0) {
                    tempBeneficiaries = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        BankInfo beneficiary = beneficiaries.get(i);
                        if (beneficiary.impsStatus.toLowerCase().contains(newString.toLowerCase())) {
                            tempBeneficiaries.add(beneficiary);
                        }
                    }
                } else {
                    tempBeneficiaries = beneficiaries;
                }
                showBeneficiaries(tempBeneficiaries);
                return false;
            }
        });
    }

    /**
     * Sends the sender mobile, taken from the header view and encrypted, to the recipient-list
     * endpoint; the reply is handled in onResponse.
     */
    public final void loadBeneficiaries() {
        HashMap<String, String> request = new HashMap<>();
        request.put("mobile_number", AppUtils.encrypt(mobileNumber.getText().toString().trim()));

        ApiRequest apiRequest = new ApiRequest(EkoRecipients.this, EkoRecipients.this, ApiUrls.EKO_RECIPIENT_LIST, request, EkoRecipients.this, Boolean.TRUE);
        apiRequest.send();
    }

    /**
     * Creates a new adapter each time, so the list shown always matches the list passed in,
     * whether full or filtered.
     */
    public final void showBeneficiaries(ArrayList<BankInfo> beneficiaries) {
        BeneficiaryAdapter beneficiaryAdapter = new BeneficiaryAdapter(EkoRecipients.this, R.layout.eko_beneficiary_view, beneficiaries);
        beneficiaryList.setAdapter(beneficiaryAdapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Network errors are ignored. Status "2" rebuilds the list, "3" shows the message and
        // closes the screen, and any other status changes nothing.
        if (isError == false) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String status = jsonObj.getString("status");
                String message = jsonObj.getString("message");

                if (status.equals("2")) {
                    JSONObject dataObject = jsonObj.getJSONObject("data");
                    JSONArray recipientListArray = dataObject.getJSONArray("recipient_list");

                    // A new list is created so that a failure partway through parsing leaves the
                    // field holding only the entries read so far, and the old adapter keeps its
                    // own list.
                    beneficiaries = new ArrayList<>();
                    for (int i = 0; i < recipientListArray.length(); i++) {
                        JSONObject beneficiaryObject = recipientListArray.getJSONObject(i);
                        String recipient_id = beneficiaryObject.getString("recipient_id");
                        String bank = beneficiaryObject.getString("bank");
                        String recipient_mobile = beneficiaryObject.getString("recipient_mobile");
                        String recipient_name = beneficiaryObject.getString("recipient_name");
                        String ifsc = beneficiaryObject.getString("ifsc");
                        String account = beneficiaryObject.getString("account");
                        BankInfo bankInfo = new BankInfo(recipient_id, bank, recipient_mobile, recipient_name, ifsc, account);
                        beneficiaries.add(bankInfo);
                    }

                    showBeneficiaries(beneficiaries);
                } else if (status.equals("3")) {
                    AppUtils.showToast(EkoRecipients.this, MessageType.ERROR, message);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds one row per BankInfo from the list given at construction, which may be the filtered
     * subset.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<BankInfo> {
        public ArrayList<BankInfo> beneficiaries;
        public Context context;
        public int layoutResId;

        public BeneficiaryAdapter(Context context, int layoutResourceId, ArrayList<BankInfo> list) {
            super(context, layoutResourceId, list);
            this.context = context;
            layoutResId = layoutResourceId;
            beneficiaries = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvBeneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryCode = view.findViewById(R.id.tvBeneficiaryCode);
            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
            TextView tvBank = view.findViewById(R.id.tvBank);
            Button btnSelect = view.findViewById(R.id.btnSelect);
            TextView tvBeneficiaryMobile = view.findViewById(R.id.tvBeneficiaryMobile);

            BankInfo bankInfo = beneficiaries.get(position);
            tvBeneficiaryName.setText(bankInfo.impsStatus);
            tvBeneficiaryCode.setText(bankInfo.bankId);
            tvAccountNumber.setText(bankInfo.verificationAvailable);
            tvIFSCCode.setText(bankInfo.neftStatus);
            tvBank.setText(bankInfo.bankName);
            tvBeneficiaryMobile.setText(bankInfo.shortCode);

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the transfer screen with the chosen recipient and the sender mobile
                    // from the header.
                    Intent intent = new Intent(EkoRecipients.this, EkoMoneyTransfer.class);
                    intent.putExtra("Beneficiary", bankInfo);
                    FormUtils.putTextViewExtra(mobileNumber, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(btnSelect);
            return view;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the add screen reloads; a cancelled add leaves the list as
        // it is.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                loadBeneficiaries();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow like the back key, so this screen closes.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
