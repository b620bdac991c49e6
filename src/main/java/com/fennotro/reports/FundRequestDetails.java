package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.DepositStatus;

public class FundRequestDetails extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request_details);
        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView tvAmount = findViewById(R.id.tvAmount);
        TextView tvTxnNo = findViewById(R.id.tvTransactionNumber);
        TextView tvFromBank = findViewById(R.id.tvFromBank);
        TextView tvToBank = findViewById(R.id.tvToBank);
        TextView tvStatus = findViewById(R.id.tvStatus);
        TextView tvRequestDate = findViewById(R.id.tvRequestDate);
        TextView tvPaymentMode = findViewById(R.id.tvPaymentMode);
        TextView tvPaymentDate = findViewById(R.id.tvPaymentDate);
        TextView tvProcessDate = findViewById(R.id.tvApprovedDate);
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);
        TextView tvRemark = findViewById(R.id.tvRemark);
        TextView tvPaymentModeLabel = findViewById(R.id.tvPaymentModeLabel);
        TextView tvPaymentDateLabel = findViewById(R.id.tvPaymentDateLabel);
        TextView tvProcessDateLabel = findViewById(R.id.tvApprovedDateLabel);
        TextView tvRemarkLabel = findViewById(R.id.tvRemarkLabel);
        View view = findViewById(R.id.view);

        Intent intent = getIntent();
        // All ten extras must be present; if any one is missing, every view keeps its layout
        // defaults.
        if (intent.hasExtra("TransactionNumber") && intent.hasExtra("Amount") && intent.hasExtra("FromBank") && intent.hasExtra("ToBank") && intent.hasExtra("Status") && intent.hasExtra("RequestDate") && intent.hasExtra("PaymentMode") && intent.hasExtra("ProcessDate") && intent.hasExtra("Remark") && intent.hasExtra("PaymentDate")) {
            // The amount is prefixed with the rupee sign and a space, so "500" shows as "₹ 500".
            tvAmount.setText(FormUtils.newBuilderWith("\u20B9 ").append(intent.getStringExtra("Amount")).toString());
            tvTxnNo.setText("Tx. No. " +intent.getStringExtra("TransactionNumber"));
            tvFromBank.setText(intent.getStringExtra("FromBank"));
            tvToBank.setText(intent.getStringExtra("ToBank"));
            tvRequestDate.setText(intent.getStringExtra("RequestDate"));
            tvPaymentMode.setText(intent.getStringExtra("PaymentMode"));
            tvPaymentDate.setText(intent.getStringExtra("PaymentDate"));
            tvRemark.setText(intent.getStringExtra("Remark"));
            // Each label is its resource string with a colon appended.
            tvPaymentModeLabel.setText(getResources().getString(R.string.payment_mode)+":");
            tvPaymentDateLabel.setText(getResources().getString(R.string.payment_date)+":");
            tvRemarkLabel.setText(getResources().getString(R.string.remark)+":");
            String processDate = intent.getStringExtra("ProcessDate");
            // Status is compared with each enum constant's toString. A value matching none of the
            // four leaves the status view and the process-date row as inflated.
            if (intent.getStringExtra("Status").equals(DepositStatus.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
                // Approved and rejected show the process date under a matching label. Processing
                // and failed hide relativeLayout and view instead of filling it in.
                tvProcessDateLabel.setText(getResources().getString(R.string.approved_date)+":");
                tvProcessDate.setText(processDate);
            } else if (intent.getStringExtra("Status").equals(DepositStatus.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
                relativeLayout.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (intent.getStringExtra("Status").equals(DepositStatus.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
                tvProcessDateLabel.setText(getResources().getString(R.string.rejected_date)+":");
                tvProcessDate.setText(processDate);
            } else if (intent.getStringExtra("Status").equals(DepositStatus.FAILED.toString())) {
                // Failed uses the same platform red as rejected and differs only in its text.
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
                relativeLayout.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first, then returns whatever the superclass decides.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
