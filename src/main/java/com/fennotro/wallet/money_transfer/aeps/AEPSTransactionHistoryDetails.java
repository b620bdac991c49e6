/*
 * Shows one AEPS transaction from the string map that the history list passes under the
 * "Transaction" extra. onCreate first hides every optional row, then fills the fixed fields. It
 * shows each optional row only when its key is present, and for IFSC, beneficiary and Aadhaar only
 * when the value is also non-empty. A positive surcharge takes the place of the commission in one
 * shared label and value pair. The receipt button copies the texts currently on screen into an
 * intent for AEPSReceipt, so the receipt shows exactly what was displayed, including the masked
 * Aadhaar number.
 */
package com.fennotro.wallet.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.RechargeStatus;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AEPSTransactionHistoryDetails extends AppCompatActivity {

    /**
     * These views are filled from the map and later read back by onReceiptClick, so they are both
     * display and receipt source.
     */
    public TextView dateText, rrnText, operatorText, amountText, commissionLabel, commissionText, bankText, transactionIdText,
            descriptionText, statusText, accountNumberText, beneficiaryNameText, ifscText, aadhaarText, orderIdText;
    public LinearLayout accountNumberLayout, ifscLayout, beneNameLayout, aadhaarLayout, orderIdLayout;
    public AppCompatButton receiptButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dateText = findViewById(R.id.tvTransactionDate);
        rrnText = findViewById(R.id.tvRRN);
        operatorText = findViewById(R.id.tvOperator);
        commissionText = findViewById(R.id.tvCommission);
        bankText = findViewById(R.id.tvBank);
        commissionLabel = findViewById(R.id.tvCommissionLabel);
        transactionIdText = findViewById(R.id.tvTransactionID);
        amountText = findViewById(R.id.tvAmount);
        descriptionText = findViewById(R.id.tvDescription);
        statusText = findViewById(R.id.tvStatus);
        LinearLayout bankLayout = findViewById(R.id.bank_layout);
        accountNumberLayout = findViewById(R.id.account_number_layout);
        accountNumberText = findViewById(R.id.tvAccountNumber);
        ifscLayout = findViewById(R.id.ifsc_layout);
        ifscText = findViewById(R.id.tvIFSCCode);
        beneNameLayout = findViewById(R.id.bene_name_layout);
        beneficiaryNameText = findViewById(R.id.tvBeneficiaryName);
        receiptButton = findViewById(R.id.btnReceipt);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        aadhaarText = findViewById(R.id.tvAadhaarNumber);
        orderIdLayout = findViewById(R.id.order_id_layout);
        orderIdText = findViewById(R.id.tvOrderID);

        // Optional rows start hidden, so any key missing from the map leaves its row hidden.
        receiptButton.setVisibility(View.VISIBLE);
        accountNumberLayout.setVisibility(View.GONE);
        ifscLayout.setVisibility(View.GONE);
        beneNameLayout.setVisibility(View.GONE);
        aadhaarLayout.setVisibility(View.GONE);
        orderIdLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without the extra, every text view keeps its layout default, while the receipt button
        // stays visible.
        if (intent.hasExtra("Transaction")) {
            HashMap<String, String> transaction = (HashMap<String, String>) intent.getSerializableExtra("Transaction");
            String rrn = transaction.get("rrn");
            String txnID = transaction.get("txn_id");
            String operatorID = transaction.get("operator_id");
            String amount = transaction.get("amount");
            String bank = transaction.get("bank_name");
            String txnDate = transaction.get("txn_date");
            String status = transaction.get("status");
            String csurcharge = transaction.get("surcharge");
            String ccommission = transaction.get("commission");
            String desc = transaction.get("description");
            String operatorName = transaction.get("operator_name");

            // If txn_date does not parse, the current time is shown.
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = format.parse(txnDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String dt = FormUtils.formatDate("dd/MM/yyyy", date);

            dateText.setText(dt);
            rrnText.setText(rrn);
            transactionIdText.setText(txnID);
            operatorText.setText(operatorName);
            amountText.setText(amount);
            bankText.setText(bank);
            amountText.setText(amount);
            descriptionText.setText(desc);

            // Any status outside the three RechargeStatus values leaves statusText as the layout
            // defines it.
            if (status.equals(RechargeStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (status.equals(RechargeStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (status.equals(RechargeStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            }

            // A surcharge that is not a valid decimal counts as zero.
            BigDecimal s;
            try {
                s = new BigDecimal(csurcharge);
            } catch (Exception ex) {
                s = BigDecimal.ZERO;
            }
            // compareTo returns 1 only when the surcharge is above zero, so "5.00" shows the
            // surcharge label and value, while "0.00" shows the commission.
            if (s.compareTo(BigDecimal.ZERO) == 1) {
                commissionLabel.setText(R.string.surcharge);
                commissionText.setText(csurcharge);
            } else {
                commissionLabel.setText(R.string.commission);
                commissionText.setText(ccommission);
            }

            // Account number and order id rows appear whenever the key exists, even with an empty
            // value, unlike the three checks that also require non-empty text.
            if (transaction.containsKey("account_number")) {
                accountNumberText.setText(transaction.get("account_number"));
                accountNumberLayout.setVisibility(View.VISIBLE);
            }

            if (transaction.containsKey("ifsc") && !transaction.get("ifsc").equals("")) {
                ifscText.setText(transaction.get("ifsc"));
                ifscLayout.setVisibility(View.VISIBLE);
            }

            if (transaction.containsKey("bene_name") && !transaction.get("bene_name").equals("")) {
                beneficiaryNameText.setText(transaction.get("bene_name"));
                beneNameLayout.setVisibility(View.VISIBLE);
            }

            if (transaction.containsKey("aadhaar_number") && !transaction.get("aadhaar_number").equals("")) {
                // Mask every character except the last four
                String aadhaarNumber = transaction.get("aadhaar_number").replaceAll("\\w(?=\\w{4})", "X");

                // For example, "123456789012" is shown as "XXXXXXXX9012". Only runs of word
                // characters count toward the trailing four.
                aadhaarText.setText(aadhaarNumber);
                aadhaarLayout.setVisibility(View.VISIBLE);
            }

            if (transaction.containsKey("order_id")) {
                orderIdText.setText(transaction.get("order_id"));
                orderIdLayout.setVisibility(View.VISIBLE);
            }
        }

        ViewUtils.applyClickEffect(receiptButton);
    }

    /**
     * Values come from the views rather than the map, so hidden rows still pass whatever text
     * their views hold.
     */
    public void onReceiptClick(View view) {
        Intent intent = new Intent(AEPSTransactionHistoryDetails.this, AEPSReceipt.class);
        FormUtils.putTextViewExtra(amountText, intent, "Amount");
        FormUtils.putTextViewExtra(dateText, intent, "Date");
        FormUtils.putTextViewExtra(beneficiaryNameText, intent, "BeneficiaryName");
        FormUtils.putTextViewExtra(accountNumberText, intent, "AccountNumber");
        FormUtils.putTextViewExtra(bankText, intent, "Bank");
        FormUtils.putTextViewExtra(ifscText, intent, "IFSCCode");
        FormUtils.putTextViewExtra(operatorText, intent, "Operator");
        FormUtils.putTextViewExtra(rrnText, intent, "RRN");
        FormUtils.putTextViewExtra(transactionIdText, intent, "TransactionID");
        FormUtils.putTextViewExtra(commissionLabel, intent, "CommissionLabel");
        FormUtils.putTextViewExtra(commissionText, intent, "Commission");
        FormUtils.putTextViewExtra(descriptionText, intent, "Message");
        FormUtils.putTextViewExtra(statusText, intent, "Status");
        FormUtils.putTextViewExtra(aadhaarText, intent, "AadhaarNumber");

        // Order id is put directly, trimmed, rather than through FormUtils.putTextViewExtra like
        // the other fields.
        intent.putExtra("OrderID", orderIdText.getText().toString().trim());

        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
