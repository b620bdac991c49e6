/*
 * Builds the form that adds funds to, or deducts funds from, one downline member's wallet. Member
 * details and the allowed directions come in as intent extras. The funding-type dropdown offers
 * only the directions the flags allow. The advance checkbox appears only when adding funds. On
 * submit, the amount is checked against the member's shown balance for deductions. The form is
 * sent with encrypted flags and IDs to the regular or DMT transfer endpoint. Any non-error reply
 * is returned as the activity result in a "Response" extra, which FundTransfer.onActivityResult
 * reads.
 */
package com.fennotro.other_services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.common.WordLimitWatcher;

import java.util.ArrayList;
import java.util.HashMap;

public class FundTransferRequest extends AppCompatActivity implements ResponseListener {

    public TextView memberIdView, memberNameView, balanceLabelView, balanceView, businessNameView;
    public TextInputEditText amountInput, remarkInput;
    public CheckBox advanceCheckBox;
    public Button submitButton;
    public AutoCompleteTextView fundingType;

    /**
     * balance is the formatted string passed in, parsed again only when the form is submitted.
     */
    public String downlineId, balance;
    public ArrayList<String> fundingOptions;

    public Boolean isCredit = false, isDebit = false, isDmtWallet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_request);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        memberIdView = findViewById(R.id.tvMemberID);
        memberNameView = findViewById(R.id.tvMemberName);
        balanceLabelView = findViewById(R.id.tvBalance);
        balanceView = findViewById(R.id.txtBalance);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtOptionalMessage);
        advanceCheckBox = findViewById(R.id.cbIsCredit);
        submitButton = findViewById(R.id.btnSubmit);
        fundingType = findViewById(R.id.txtSelectFunding);
        businessNameView = findViewById(R.id.tvBusinessName);
        remarkInput.addTextChangedListener(new WordLimitWatcher(remarkInput));
        balanceLabelView.setText(getResources().getString(R.string.balance) + ":");

        Intent intent = getIntent();
        // All nine extras must be present. If any is missing, no member data, flags or funding
        // options are set, and the dropdown has no adapter.
        if (intent.hasExtra("ID") && intent.hasExtra("FirstName") && intent.hasExtra("LastName")
                && intent.hasExtra("Balance") && intent.hasExtra("DisplayID")
                && intent.hasExtra("is_credit") && intent.hasExtra("is_debit")
                && intent.hasExtra("is_dmt_wallet") && intent.hasExtra("BusinessName")) {

            memberIdView.setText(intent.getStringExtra("DisplayID"));
            memberNameView.setText(intent.getStringExtra("FirstName") + " " + intent.getStringExtra("LastName"));
            balanceView.setText(new StringBuilder().append("₹ ")
                    .append(intent.getStringExtra("Balance")).toString());
            balance = intent.getStringExtra("Balance");
            downlineId = intent.getStringExtra("ID");
            isCredit = intent.getBooleanExtra("is_credit", false);
            isDebit = intent.getBooleanExtra("is_debit", false);
            isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
            businessNameView.setText(intent.getStringExtra("BusinessName"));
            businessNameView.setVisibility(View.GONE);

            fundingOptions = new ArrayList<>();
            // With both flags set, the dropdown lists add then deduct. With neither set, it is
            // empty, and submitting fails on the missing selection.
            if (isCredit) fundingOptions.add(getResources().getString(R.string.add_funding));
            if (isDebit) fundingOptions.add(getResources().getString(R.string.deduct_funding));

            ArrayAdapter<String> fundingTypeAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, fundingOptions);
            fundingType.setAdapter(fundingTypeAdapter);
        }

        fundingType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = fundingType.getAdapter().getItem(position).toString();
                // Matching is by the displayed resource string, the same comparison onSubmitClick
                // uses to tell add from deduct.
                if (value.equals(getResources().getString(R.string.add_funding))) {
                    advanceCheckBox.setVisibility(View.VISIBLE);
                } else {
                    // Unchecks before hiding, so switching to deduct can never send is_advance as
                    // "1".
                    advanceCheckBox.setChecked(false);
                    advanceCheckBox.setVisibility(View.GONE);
                }
            }
        });

        ViewUtils.applyClickEffect(submitButton);
    }

    public void onSubmitClick(View view) {
        Double amount, bal;

        try {
            // An empty or non-numeric amount becomes 0.0 and is then rejected as missing.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        try {
            // An unparseable balance becomes 0.0, so any positive deduction fails the balance
            // check.
            bal = Double.parseDouble(balance);
        } catch (Exception e) {
            bal = 0.0;
        }

        Boolean isAllGood = true;
        String selectedFundingType = FormUtils.getTextViewString(fundingType);

        if (selectedFundingType.equals("")) {
            AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_select_funding));
            isAllGood = false;
        } else {
            // Zero and negative amounts are rejected before the direction is considered.
            if (amount.compareTo(0.0) <= 0) {
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
                isAllGood = false;
            } else if (selectedFundingType.equals(getResources().getString(R.string.deduct_funding))) {
                // Only deductions are capped. With a balance of "500.00", an amount of 600 is
                // refused, while 500 is allowed. Additions have no upper check here.
                if (amount.compareTo(bal) == 1) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
                    isAllGood = false;
                }
            }
        }

        if (isAllGood) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putTextViewValue(amountInput, params, "amount");
            FormUtils.putTextViewValue(remarkInput, params, "remark");
            // is_advance and status are sent as encrypted "1"/"0". status is "1" only when the
            // selected type is add funding.
            params.put("is_advance", (advanceCheckBox.isChecked()) ? AppUtils.encrypt("1") : AppUtils.encrypt("0"));
            params.put("status", (FormUtils.getTextViewString(fundingType).equals(getResources().getString(R.string.add_funding)) ? AppUtils.encrypt("1") : AppUtils.encrypt("0")));
            params.put("downline_id", AppUtils.encrypt(downlineId));
            // The sender is the logged-in customer held in AppUtils.customerId, and the receiver
            // is the member ID from the intent.
            params.put("transferer_id", AppUtils.encrypt(AppUtils.customerId));

            String url = ApiEndpoints.FUND_TRANSFER;
            // Uses the same flag that chose the member list, so DMT transfers go to the DMT
            // endpoint.
            if (isDmtWallet) url = ApiEndpoints.DMT_FUND_TRANSFER;

            new ApiRequest(this, this, url, params, this, Boolean.TRUE).send();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The raw reply is passed back without being read. On error the screen stays open and no
        // result is set.
        if (!isError) {
            Intent intent = new Intent(this, FundTransfer.class);
            intent.putExtra("Response", response);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
