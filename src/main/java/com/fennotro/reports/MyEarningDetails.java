/*
 * Shows a single earning's details in a full screen, taken entirely from ten string extras on the
 * launching Intent. The commission label is set first; the fields are filled only when all ten
 * extras are present, and otherwise every view keeps its layout content. Several values appear
 * twice, once in the header and once in the detail section below it.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.AppUtils;

/**
 * Reads its data only from Intent extras and makes no network request of its own.
 */
public class MyEarningDetails extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_earning_details);

        //Initializing activity title and enabling back press navigation
        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView operatorIcon = findViewById(R.id.ivOperator);
        TextView numberText = findViewById(R.id.tvNumber);
        TextView operatorText = findViewById(R.id.tvOperator);
        TextView commissionAmountText = findViewById(R.id.tvCommission);
        TextView rechargeAmountText = findViewById(R.id.tvAmount);
        TextView transactionIdText = findViewById(R.id.tvTransactionID);
        TextView rechargeDateTimeText = findViewById(R.id.tvDateTime);
        TextView commissionTitle = findViewById(R.id.tvCommissionLabel);
        TextView operatorNameText = findViewById(R.id.tvOperatorName);
        TextView serviceTypeText = findViewById(R.id.tvServiceType);
        TextView transactionIdDescription = findViewById(R.id.txtTransactionID);
        TextView rechargeAmountDescription = findViewById(R.id.txtAmount);
        TextView commissionAmountDescription = findViewById(R.id.txtCommission);
        TextView customerText = findViewById(R.id.tvCustomerName);

        // The label is built from the localized commission string plus a colon, matching the list
        // rows.
        commissionTitle.setText(getResources().getString(R.string.commission) + ": ");

        //Getting Intent
        Intent intent = getIntent();
        // All ten keys must be present; if even one is missing, nothing is filled in rather than
        // showing a partial screen.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("RechargeAmount") && intent.hasExtra("OperatorID") && intent.hasExtra("TransactionID") && intent.hasExtra("Commission")
                && intent.hasExtra("OperatorName") && intent.hasExtra("ServiceType") && intent.hasExtra("TransactionDate") && intent.hasExtra("CustomerName") && intent.hasExtra("OperatorImage")) {

            AppUtils.loadAvatarImage(this, operatorIcon, intent.getStringExtra("OperatorImage"));
            numberText.setText(intent.getStringExtra("MobileNumber"));
            operatorText.setText(intent.getStringExtra("OperatorName"));
            rechargeAmountText.setText("\u20B9 " + intent.getStringExtra("RechargeAmount"));
            // The transaction id appears twice: with the "Tx. ID. " prefix in the header and bare
            // in the detail section.
            transactionIdText.setText("Tx. ID. " + intent.getStringExtra("TransactionID"));
            rechargeDateTimeText.setText(intent.getStringExtra("TransactionDate"));
            operatorNameText.setText(intent.getStringExtra("OperatorName"));
            serviceTypeText.setText(intent.getStringExtra("ServiceType"));
            transactionIdDescription.setText(intent.getStringExtra("TransactionID"));
            rechargeAmountDescription.setText("\u20B9 " + intent.getStringExtra("RechargeAmount"));
            commissionAmountDescription.setText("\u20B9 " + intent.getStringExtra("Commission"));
            customerText.setText(intent.getStringExtra("CustomerName"));
            commissionAmountText.setText("\u20B9 " + intent.getStringExtra("Commission"));
            // As in the list rows, the header operator name is visible only when the image extra
            // is an empty string, so it stands in for a missing logo.
            operatorText.setVisibility(intent.getStringExtra("OperatorImage").equals("") ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes the screen through the back path before returning the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
