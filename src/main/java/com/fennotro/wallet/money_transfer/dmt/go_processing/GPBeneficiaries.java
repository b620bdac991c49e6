/*
 * Shows a sender's saved money-transfer beneficiaries and lets the user act on them. The sender's
 * mobile number sits in mobileNumberView, and every request reads it from there. On start, the
 * list and the sender's limits come either from intent extras or from a fetch, whose reply goes to
 * the activity's onResponse. Row buttons send their own requests, which report to the adapter's
 * onResponse, where currentState picks how the reply is parsed. One-time-code screens and the add
 * screen report back through onActivityResult, which uses the request codes 100, 200, 300 and 1111
 * to refetch, redisplay or show the verified details. The beneficiaries field is the source that
 * the search box filters.
 */
package com.fennotro.wallet.money_transfer.dmt.go_processing;

import android.app.Activity;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import app.moneytransfer.beneficiary.goprocessing.bank.BeneficiaryItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;

/**
 * The activity is the listener only for the list fetch; row actions pass the adapter as their
 * listener, so those replies never reach this class's onResponse.
 */
public class GPBeneficiaries extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    /**
     * Holds the full, unfiltered list that search reads from. Each fetch reply, each request-200
     * result and the onCreate extras replace it outright, while search only builds new lists from
     * it.
     */
    public ArrayList<BeneficiaryItem> beneficiaries = new ArrayList<>();

    /**
     * mobileNumberView is also where the sender's number is kept: each request and each launched
     * screen reads its trimmed text, so onCreate must fill it before any fetch is sent.
     */
    public TextView senderNameView, mobileNumberView, availableLimitView, utilizedView, limitView, countView;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;

    /**
     * A non-static inner class, so it can start activities for results and call fetchBeneficiaries
     * and showVerifyDialog on the enclosing activity.
     */
    public class BeneficiaryAdapter extends ArrayAdapter<BeneficiaryItem> implements ResponseListener {

        public Context context;
        public int layoutResId;
        public ArrayList<BeneficiaryItem> items;
        /**
         * Remembers the kind of the last row request sent. The value held when a reply arrives,
         * not when the request went out, decides which branch of onResponse parses that reply.
         */
        public Integer currentState = 0;
        public final Integer stateDelete = 1;
        public final Integer stateVerify = 2;

        public BeneficiaryAdapter(Context context, int layoutResId, ArrayList<BeneficiaryItem> items) {
            super(context, layoutResId, items);
            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no state from one
            // row carries over to another.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView beneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView bankCode = view.findViewById(R.id.tvBankCode);
            TextView accountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView ifsc = view.findViewById(R.id.tvIFSCCode);
            TextView bank = view.findViewById(R.id.tvBank);

            Button selectButton = view.findViewById(R.id.btnSelect);
            Button deleteButton = view.findViewById(R.id.btnDelete);

            TextView status = view.findViewById(R.id.tvStatus);
            Button enableButton = view.findViewById(R.id.btnEnable);
            Button disableButton = view.findViewById(R.id.btnDisable);

            Button verifyButton = view.findViewById(R.id.btnVerify);

            final BeneficiaryItem item = items.get(position);

            beneficiaryName.setText(item.beneficiaryName);
            bankCode.setText(item.bankCode);
            accountNumber.setText(item.accountNumber);
            ifsc.setText(item.ifscCode);
            bank.setText(item.bankName);

            // The server sends these flags as strings, and only "1" counts as true; "0" or any
            // other value takes the else branch. Inactive beneficiaries also lose the Select
            // button, so no transfer can start from them.
            if(item.isActive.equals("1")) {
                status.setText((R.string.active));
                status.setTextColor(ContextCompat.getColor(context, R.color.green));
                selectButton.setVisibility(View.VISIBLE);
            } else {
                status.setText((R.string.inactive));
                status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                selectButton.setVisibility(View.GONE);
            }

            if(item.enableAvailable.equals("1")) {
                enableButton.setVisibility(View.VISIBLE);
            } else {
                enableButton.setVisibility(View.GONE);
            }

            if(item.disabledAvailable.equals("1")) {
                disableButton.setVisibility(View.VISIBLE);
            } else {
                disableButton.setVisibility(View.GONE);
            }

            if(item.deleteAvailable.equals("1")) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            // The verify button is shown when verificationAvailable is "1".
            if(item.verificationAvailable.equals("1")) {
                verifyButton.setVisibility(View.VISIBLE);
            } else {
                verifyButton.setVisibility(View.GONE);
            }

            // Passes the row's item and the sender number to GPMoneyTransfer. No result is
            // awaited, so this screen does not refresh when that one closes.
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GPBeneficiaries.this, GPMoneyTransfer.class);
                    intent.putExtra("Beneficiary", item);
                    FormUtils.putTextViewExtra(mobileNumberView, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            // Delete, enable and disable post to the same endpoint and differ only in "type". All
            // three set stateDelete, so their replies share one branch of onResponse, which may
            // open a code screen under request code 100.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentState = stateDelete;

                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
                    params.put("type", AppUtils.encrypt("delete"));
                    params.put("beneficiary_id", AppUtils.encrypt(item.beneficiaryId));

                    // Passing BeneficiaryAdapter.this as the listener sends the reply to the
                    // adapter's onResponse rather than the activity's.
                    ApiRequest request = new ApiRequest(context, GPBeneficiaries.this, ApiUrls.GP_UPDATE_BENEFICIARY, params, BeneficiaryAdapter.this, true);
                    request.send();
                }
            });

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentState = stateDelete;

                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
                    params.put("type", AppUtils.encrypt("enable"));
                    params.put("beneficiary_id", AppUtils.encrypt(item.beneficiaryId));

                    ApiRequest request = new ApiRequest(context, GPBeneficiaries.this, ApiUrls.GP_UPDATE_BENEFICIARY, params, BeneficiaryAdapter.this, true);
                    request.send();
                }
            });

            disableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentState = stateDelete;

                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
                    params.put("type", AppUtils.encrypt("disable"));
                    params.put("beneficiary_id", AppUtils.encrypt(item.beneficiaryId));

                    ApiRequest request = new ApiRequest(context, GPBeneficiaries.this, ApiUrls.GP_UPDATE_BENEFICIARY, params, BeneficiaryAdapter.this, true);
                    request.send();
                }
            });

            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Verify calls its own endpoint, and its reply nests its fields under
                    // "response", so it needs a separate state for parsing.
                    currentState = stateVerify;

                    HashMap<String, String> params = new HashMap<>();

                    // The mobile number is added through FormUtils here, unlike the other row
                    // buttons, which call AppUtils.encrypt inline.
                    FormUtils.putTextViewValue(mobileNumberView, params, "mobile_number");
                    params.put("beneficiary_id", AppUtils.encrypt(item.beneficiaryId));

                    ApiRequest request = new ApiRequest(context, GPBeneficiaries.this, ApiUrls.GP_VERIFY_BENEFICIARY, params, BeneficiaryAdapter.this, true);
                    request.send();
                }
            });

            ViewUtils.applyClickEffect(deleteButton, selectButton, enableButton, disableButton);
            return view;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            if(!isError) {
                if(currentState.compareTo(stateDelete) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        // This branch compares status with ResponseCode.SUCCESS as a string, while
                        // the verify branch below compares with the literal "1".
                        if (status.equals(ResponseCode.SUCCESS.toString())) {
                            String otp_status = jsonObject.getString("otp_status");
                            String remarks = jsonObject.getString("remarks");
                            AppUtils.showToast(context, MessageType.DEFAULT, remarks);

                            // An otp_status of "1" opens the code screen with isDeleteView set,
                            // under request code 100, and an OK result there refetches the list.
                            // Any other value refetches at once.
                            if (otp_status.equals("1")) {
                                String TransactionID = jsonObject.getString("trans_id");

                                Intent intent = new Intent(context, GPAddBeneficiaryVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                                intent.putExtra("TransactionID", TransactionID);
                                intent.putExtra("isDeleteView", true);
                                startActivityForResult(intent, 100);
                            } else {
                                fetchBeneficiaries();
                            }

                        } else if (status.equals(ResponseCode.FAILURE.toString())) {
                            AppUtils.showToast(context, MessageType.DEFAULT, message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if(currentState.compareTo(stateVerify) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equals("1")) {
                            JSONObject responseObject = jsonObject.getJSONObject("response");
                            // Defaults to "0" when the key is absent, so such a reply goes
                            // straight to the details dialog.
                            String otp_status = "0";
                            if(responseObject.has("otp_status")) {
                                otp_status = responseObject.getString("otp_status");
                            }

                            // With a code required, the result of
                            // GPVerifyBeneficiaryVerificationCode comes back under request code
                            // 300 and carries a "response" JSON string that onActivityResult
                            // passes to showVerifyDialog.
                            if(otp_status.equals("1")) {
                                String remarks = responseObject.getString("remarks");
                                AppUtils.showToast(context, MessageType.DEFAULT, remarks);

                                String TransactionID = responseObject.getString("trans_id");
                                Intent intent = new Intent(context, GPVerifyBeneficiaryVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                                intent.putExtra("TransactionID", TransactionID);
                                startActivityForResult(intent, 300);
                            } else {
                                AppUtils.showToast(context, MessageType.DEFAULT, message);
                                showVerifyDialog(responseObject);
                            }
                        } else if (status.equals("2")) {
                            AppUtils.showToast(context, MessageType.DEFAULT, message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Each amount is parsed on its own, and a null or unparsable string becomes zero instead of
     * stopping the update. Example: used "2500" and limit "10000" give 2500/10000 = 0.2500, times
     * 100 is 25.0000, so the bar is set to 25 and the label reads "25%".
     */
    public final void updateLimits(String senderName, String available, String limit, String used) {
        BigDecimal availableAmount = BigDecimal.ZERO;
        try {
            availableAmount = new BigDecimal(available.trim());
        } catch (Exception ignored){}
        BigDecimal utilizedAmount = BigDecimal.ZERO;
        try {
            utilizedAmount = new BigDecimal(used.trim());
        } catch (Exception ignored){}
        BigDecimal limitAmount = BigDecimal.ZERO;
        try {
            limitAmount = new BigDecimal(limit.trim());
        } catch (Exception ignored){}

        // A zero limit gives 0% instead of dividing by zero. Scale 4 keeps two decimal places of
        // the percentage, and intValue then truncates them: 1/3 rounds to 0.3333, which gives
        // 33.33 and then 33.
        BigDecimal percentageConsumed = limitAmount.signum() == 0 ? BigDecimal.ZERO
                : utilizedAmount.divide(limitAmount, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
        progressBar.setProgress(percentageConsumed.intValue());
        countView.setText(percentageConsumed.intValue() + "%");

        FormUtils.setStrippedDecimalText(availableAmount, availableLimitView);
        FormUtils.setStrippedDecimalText(limitAmount, limitView);
        FormUtils.setStrippedDecimalText(utilizedAmount, utilizedView);
        senderNameView.setText(senderName);
    }

    /**
     * Passing this as the listener sends the reply to the activity's onResponse, which rebuilds
     * the list and the limits.
     */
    public final void fetchBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));

        ApiRequest request = new ApiRequest(this, this, ApiUrls.GP_GET_BENEFICIARIES, params, this, true);
        request.send();
    }

    /**
     * Each call builds a new adapter instead of updating the old one, so both a refresh and every
     * search keystroke replace the adapter. The empty view appears when the given list has no
     * items.
     */
    public final void displayBeneficiaries(ArrayList<BeneficiaryItem> beneficiaries) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, R.layout.gp_beneficiary_view, beneficiaries);
        beneficiaryList.setAdapter(adapter);

        beneficiaryList.setEmptyView(emptyView);
    }

    /**
     * All five fields are read before any view is built, so one missing key is caught below and no
     * dialog appears. The dialog cannot be cancelled, so only OK closes it, and OK also refetches
     * so the list shows the new verified state.
     */
    public final void showVerifyDialog(JSONObject response) {
        try {
            String BeneficiaryName = response.getString("beneficiary_name");
            String BeneficiaryAccountNo = response.getString("beneficiary_account_no");
            String BeneficiaryBankName = response.getString("beneficiary_bank_name");
            String BeneficiaryIfsc = response.getString("beneficiary_ifsc_code");
            String BeneficiaryBankCode = response.getString("beneficiary_bank_code");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.verify_beneficiary_dialog, null);

            TextView tvBeneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryBank = view.findViewById(R.id.tvBeneficiaryBank);
            TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
            Button btnOK = view.findViewById(R.id.btnOK);

            tvBeneficiaryName.setText(BeneficiaryName);
            tvBeneficiaryBank.setText(BeneficiaryBankCode + " " + BeneficiaryBankName);
            tvIFSCCode.setText(BeneficiaryIfsc);
            tvAccountNumber.setText(BeneficiaryAccountNo);

            builder.setView(view);

            // The OK listener is attached after show(). This works because the button belongs to
            // the inflated view the dialog already holds, and verifyDialog is effectively final,
            // so the anonymous class can capture it.
            AlertDialog verifyDialog = builder.create();
            verifyDialog.show();

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyDialog.dismiss();
                    fetchBeneficiaries();
                }
            });

            ViewUtils.applyClickEffect(btnOK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The list is cleared before parsing, and the display call after the try block runs on
            // every non-error reply. So a parse failure, status "2" or the code-required branch
            // all display an empty list.
            beneficiaries = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("1")) {
                    String otpStatus = jsonObject.getString("otp_status");

                    // When a code is required, this reply has no list. The code screen is expected
                    // to return the limits and the list itself under request code 200.
                    if (otpStatus.equals("1")) {
                        String remarks = jsonObject.getString("remarks");
                        AppUtils.showToast(this, MessageType.DEFAULT, remarks);

                        String TransactionID = jsonObject.getString("trans_id");

                        Intent intent = new Intent(this, GPBeneficiaryVerificationCode.class);
                        intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                        intent.putExtra("TransactionID", TransactionID);
                        startActivityForResult(intent, 200);
                    } else {
                        AppUtils.showToast(this, MessageType.DEFAULT, message);

                        // The limit fields are read before the array, so a missing limit key skips
                        // both the limits and the list.
                        String userName = jsonObject.getString("user_name");
                        String remainingLimit = jsonObject.getString("remaining_limit");
                        String totalLimit = jsonObject.getString("total_limit");
                        String consumeLimit = jsonObject.getString("consume_limit");
                        updateLimits(userName, remainingLimit, totalLimit, consumeLimit);

                        // Each entry must have all fourteen keys. If one is missing, the loop
                        // stops, but the entries already added stay in beneficiaries and are still
                        // displayed.
                        JSONArray beneficiary = jsonObject.getJSONArray("beneficiary");
                        for (int i = 0; i < beneficiary.length(); i++) {
                            JSONObject object = beneficiary.getJSONObject(i);

                            String beneficiaryId = object.getString("beneficiary_id");
                            String beneficiaryName = object.getString("beneficiary_name");
                            String accountNo = object.getString("beneficiary_account_no");
                            String type = object.getString("beneficiary_type");
                            String ifscCode = object.getString("beneficiary_ifsc_code");
                            String bankName = object.getString("beneficiary_bank_name");
                            String bankCode = object.getString("beneficiary_bank_code");
                            String isActive = object.getString("is_active");
                            String isVerified = object.getString("is_verified");
                            String verifiedOn = object.getString("verified_on");

                            String verificationAvailable = object.getString("verification_available");
                            String deleteAvailable = object.getString("delete_available");
                            String disabledAvailable = object.getString("disabled_available");
                            String enableAvailable = object.getString("enable_available");

                            // The constructor takes type before accountNo, which is not the order
                            // the fields were read in above.
                            BeneficiaryItem item = new BeneficiaryItem(beneficiaryId, beneficiaryName, type, accountNo,
                                                                        bankName, bankCode, ifscCode, isActive, isVerified,
                                                                        verifiedOn, verificationAvailable, deleteAvailable,
                                                                        disabledAvailable, enableAvailable);
                            beneficiaries.add(item);
                        }
                    }
                } else if (status.equals("2")) {
                    AppUtils.showToast(this, MessageType.DEFAULT, message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            displayBeneficiaries(beneficiaries);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1111 is the add screen and 100 is the delete/enable/disable code screen. An
        // OK result from either refetches the list from the server.
        if((requestCode == 1111 && resultCode == Activity.RESULT_OK) || (requestCode == 100 && resultCode == Activity.RESULT_OK)) {
            fetchBeneficiaries();
        } else if(requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            String userName = data.getStringExtra("user_name");
            String remainingLimit = data.getStringExtra("remaining_limit");
            String totalLimit = data.getStringExtra("total_limit");
            String consumeLimit = data.getStringExtra("consume_limit");
            updateLimits(userName, remainingLimit, totalLimit, consumeLimit);

            // The list from the result is displayed and stored in beneficiaries, so search
            // filters this list.
            ArrayList<BeneficiaryItem> beneficiaryList = (ArrayList<BeneficiaryItem>) data.getSerializableExtra("BeneficiaryList");
            beneficiaries = beneficiaryList;
            displayBeneficiaries(beneficiaryList);
        } else if(requestCode == 300 && resultCode == Activity.RESULT_OK && data != null) {
            String response = data.getStringExtra("response");
            try {
                JSONObject jsonObject = new JSONObject(response);
                showVerifyDialog(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);

        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);

        availableLimitView = findViewById(R.id.tvAvailable);
        utilizedView = findViewById(R.id.tvUtilized);
        limitView = findViewById(R.id.tvLimit);

        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);

        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the collapsed SearchView expands it, not only its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without a MobileNumber extra, no request is sent and no adapter is ever set, so the list
        // stays blank.
        if(intent.hasExtra("MobileNumber")) {
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));
            // All four limit extras must be present to skip the network fetch. The BeneficiaryList
            // extra is then shown as it is.
            if(intent.hasExtra("user_name") && intent.hasExtra("remaining_limit") && intent.hasExtra("total_limit") && intent.hasExtra("consume_limit")) {
                updateLimits(intent.getStringExtra("user_name"), intent.getStringExtra("remaining_limit"), intent.getStringExtra("total_limit"), intent.getStringExtra("consume_limit"));

                // This list is displayed and assigned to beneficiaries, so search filters this
                // list.
                ArrayList<BeneficiaryItem> beneficiaryList = (ArrayList<BeneficiaryItem>) intent.getSerializableExtra("BeneficiaryList");
                beneficiaries = beneficiaryList;
                displayBeneficiaries(beneficiaryList);
            } else {
                fetchBeneficiaries();
            }
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GPBeneficiaries.this, GPAddBeneficiary.class);
                FormUtils.putTextViewExtra(mobileNumberView, intent, "MobileNumber");
                // Request code 1111 is matched in onActivityResult, and an OK result triggers a
                // refetch.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting adds nothing, because filtering already runs on every keystroke in
                // onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ArrayList<BeneficiaryItem> list;
                // A case-insensitive substring match on beneficiaryName only; for example, the
                // query "ab" matches "xAByz". Account numbers and banks are not searched.
                if(s.length() > 0) {
                    list = new ArrayList<>();
                    for(int i = 0; i < beneficiaries.size(); i++) {
                        BeneficiaryItem item = beneficiaries.get(i);
                        if(item.beneficiaryName.toLowerCase().contains(s.toLowerCase())) {
                            list.add(item);
                        }
                    }
                } else {
                    // An empty query shows the same stored list object again.
                    list = beneficiaries;
                }

                displayBeneficiaries(list);

                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like Back and closes this screen instead of going to a declared
        // parent.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
