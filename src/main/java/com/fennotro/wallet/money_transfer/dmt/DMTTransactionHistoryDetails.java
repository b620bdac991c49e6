/*
 * Shows the full record of one DMT transaction, received as the "Transaction" map extra, and can
 * open a dispute form or a receipt from it. onCreate binds the views, fills them from the map,
 * colours the status, and shows the amount plus CCF as the total. The two click handlers read
 * values back out of the filled text views, so they depend on onCreate having populated them.
 * Without the extra, the views keep their layout text.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.other_services.Dispute;
import com.fennotro.patil_recharge.R;

import app.common.RechargeStatus;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DMTTransactionHistoryDetails extends AppCompatActivity {

    public TextView transactionDate, sender, receiver, accountNumber, bank, mode, referenceNumber, transactionId, amount;
    public TextView ccf, gst, tds, description, status, totalAmount, referenceNoLabel;
    public AppCompatButton raiseDisputeButton, receiptButton;
    public TextView ccfLabel;
    public LinearLayout tdsLayout, gstLayout, bankLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        transactionDate = findViewById(R.id.tvTransactionDate);
        sender = findViewById(R.id.tvSender);
        receiver = findViewById(R.id.tvReceiver);
        accountNumber = findViewById(R.id.tvAccountNumber);
        bank = findViewById(R.id.tvBank);
        mode = findViewById(R.id.tvMode);
        referenceNumber = findViewById(R.id.tvReferenceNumber);
        transactionId = findViewById(R.id.tvTransactionID);
        amount = findViewById(R.id.tvAmount);
        ccf = findViewById(R.id.tvCCF);
        gst = findViewById(R.id.tvGST);
        tds = findViewById(R.id.tvTDS);
        description = findViewById(R.id.tvDescription);
        status = findViewById(R.id.tvStatus);
        raiseDisputeButton = findViewById(R.id.btnRaiseDispute);
        totalAmount = findViewById(R.id.tvTotalAmount);
        receiptButton = findViewById(R.id.btnReceipt);
        ccfLabel = findViewById(R.id.tvCCFLabel);
        tdsLayout = findViewById(R.id.tds_layout);
        referenceNoLabel = findViewById(R.id.tvReferenceNoLabel);
        gstLayout = findViewById(R.id.gst_layout);
        bankLayout = findViewById(R.id.bankLayout);

        Intent intent = getIntent();
        if (intent.hasExtra("Transaction")) {
            // The map arrives from a row click in DMTTransactionHistory; its keys are the ones
            // copied in that screen's onResponse.
            HashMap<String, String> hmData = (HashMap<String, String>) intent.getSerializableExtra("Transaction");

            String tSender = hmData.get("sender");
            String a = hmData.get("account_number");
            String amt = hmData.get("amount");
            String c = hmData.get("ccf");
            String g = hmData.get("gst");
            String t = hmData.get("tds");
            String s = hmData.get("status");
            String r = hmData.get("ref_no");
            String tId = hmData.get("txn_id");
            String d = hmData.get("description");
            String bankingName = hmData.get("banking_name");
            String td = hmData.get("created_at");
            String receiverName = hmData.get("name");
            String operatorName = hmData.get("operator_name");

            // The current time is the fallback if created_at does not parse.
            Date transactionDate1 = new Date();
            try {
                transactionDate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(td);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String strTransactionDate = FormUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", transactionDate1);
            transactionDate.setText(strTransactionDate);

            sender.setText(tSender);
            // The receiver view shows banking_name and the bank view shows the map's "name" value.
            // The mode view shows operator_name.
            receiver.setText(bankingName);
            accountNumber.setText(a);
            bank.setText(receiverName);
            mode.setText(operatorName);
            referenceNumber.setText(r);
            transactionId.setText(tId);
            amount.setText(amt);
            ccf.setText(c);
            gst.setText(g);
            tds.setText(t);
            description.setText(d);
            // A status matching none of the RechargeStatus names leaves the layout's text.
            // onReceiptClick then treats it as neither success nor failure.
            if (s.equals(RechargeStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (s.equals(RechargeStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (s.equals(RechargeStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (s.equals(RechargeStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (s.equals(RechargeStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // An amount or charge that is null or not numeric counts as zero, so building the
            // total does not throw. For example, amount "100" with ccf "5.00" gives 105.00, and an
            // empty ccf gives 100.
            BigDecimal amt1 = BigDecimal.ZERO;
            try {
                amt1 = new BigDecimal(amt);
            } catch (Exception e) {
                amt1 = BigDecimal.ZERO;
            }

            BigDecimal charges = BigDecimal.ZERO;
            try {
                charges = new BigDecimal(c);
            } catch (Exception e) {
                charges = BigDecimal.ZERO;
            }

            // Total shown is the amount plus the CCF charge
            BigDecimal total = amt1.add(charges);
            FormUtils.setStrippedDecimalText(total, totalAmount);
        }

        ViewUtils.applyClickEffect(raiseDisputeButton, receiptButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Passes the displayed transaction id, with isDMT set to true.
     */
    public void onRaiseDisputeClick(View view) {
        Intent intent = new Intent(this, Dispute.class);
        intent.putExtra("TransactionID", transactionId.getText().toString().trim());
        intent.putExtra("isDMT", true);
        startActivity(intent);
    }

    /**
     * Builds the receipt from the displayed texts rather than from the original map. Beneficiary
     * code and IFSC are sent as empty strings.
     */
    public void onReceiptClick(View view) {
        Intent intent = new Intent(this, DMTReceipt.class);
        intent.putExtra("BeneficiaryCode", "");
        FormUtils.putTextViewExtra(receiver, intent, "BeneficiaryName");
        FormUtils.putTextViewExtra(accountNumber, intent, "AccountNumber");
        // The bank extra carries the bank view's text, which holds the map's "name" value.
        intent.putExtra("Bank", bank.getText().toString().trim());
        intent.putExtra("IFSCode", "");
        FormUtils.putTextViewExtra(mode, intent, "Mode");
        FormUtils.putTextViewExtra(amount, intent, "Amount");
        FormUtils.putTextViewExtra(referenceNumber, intent, "ReferenceNumber");
        FormUtils.putTextViewExtra(transactionId, intent, "RequestID");
        FormUtils.putTextViewExtra(description, intent, "Message");

        String strSuccessAmount = "0";
        String strFailedAmount = "0";

        // The displayed status is compared with the success and failed strings set in onCreate.
        // Success puts the amount in SuccessAmount, failed puts it in FailedAmount, and any other
        // label, or none, sends "0" for both.
        String transactionStatus = FormUtils.getTextViewString(status);
        if (transactionStatus.equals(getResources().getString(R.string.success))) {
            strSuccessAmount = FormUtils.getTextViewString(amount);
            strFailedAmount = "0";
        } else if (transactionStatus.equals(getResources().getString(R.string.failed))) {
            strSuccessAmount = "0";
            strFailedAmount = FormUtils.getTextViewString(amount);
        } else {
            strSuccessAmount = "0";
            strFailedAmount = "0";
        }

        intent.putExtra("SuccessAmount", strSuccessAmount);
        intent.putExtra("FailedAmount", strFailedAmount);
        FormUtils.putTextViewExtra(ccf, intent, "CCF");
        FormUtils.putTextViewExtra(transactionDate, intent, "TransactionDate");
        // The status is sent as the displayed label, not as the raw server value.
        intent.putExtra("Status", status.getText().toString().trim());

        startActivity(intent);
    }
}
