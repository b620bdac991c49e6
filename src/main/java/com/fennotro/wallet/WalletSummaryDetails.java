/*
 * Displays one wallet transaction that arrives in the launching intent as a TransactionRecord
 * under the key "Wallet". onCreate copies the record's values into the date, amount, narration and
 * optional recharge number views. It shows the amount as a green credit or a red debit, then maps
 * the transaction type to a label string. Without the extra, every view keeps its layout content
 * and the number row stays hidden.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.StatusCodes;
import app.common.TransactionRecord;

import java.math.BigDecimal;

public class WalletSummaryDetails extends AppCompatActivity {

    /**
     * Text views filled once in onCreate from the passed record.
     */
    public TextView dateView, amountView, narrationView, rechargeNumberView;
    /**
     * Copies of the record's values, kept on the activity after display.
     */
    public String remark, transactionDate;
    public TextView transactionIdView;
    public BigDecimal creditAmount, debitAmount;
    /**
     * Row holding the recharge number, visible only when the record carries one.
     */
    public LinearLayout numberLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary_details);

        // Uses the same title as the wallet summary list screen.
        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dateView = findViewById(R.id.tvTransactionDate);
        transactionIdView = findViewById(R.id.tvTransactionID);
        amountView = findViewById(R.id.tvAmount);
        narrationView = findViewById(R.id.tvNarration);
        numberLayout = findViewById(R.id.numberLayout);
        rechargeNumberView = findViewById(R.id.tvRechargeNumber);

        // Hidden before the intent is read, so records without a number, and launches without the
        // extra, show no number row.
        numberLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("Wallet")) {
            // The extra must be a serializable TransactionRecord, because the cast fails for any
            // other type.
            TransactionRecord walletSummary = (TransactionRecord) intent.getSerializableExtra("Wallet");

            // The record's fields are read as they stand: id supplies the displayed date, amount
            // the credit, commission the debit and status the narration text.
            transactionDate = walletSummary.id;
            creditAmount = walletSummary.amount;
            debitAmount = walletSummary.commission;
            remark = walletSummary.status;

            dateView.setText(transactionDate);
            // compareTo returns 1 only when the value is greater than zero, so this tests for a
            // positive credit.
            if (creditAmount.compareTo(BigDecimal.ZERO) == 1) {
                amountView.setTextColor(getResources().getColor(R.color.green));
                // toPlainString keeps the amount out of exponent notation, so a value such as 1E+3
                // prints as 1000.
                amountView.setText("\u20B9 " + creditAmount.toPlainString() + " Cr");
            } else if (debitAmount.compareTo(BigDecimal.ZERO) == 1) {
                amountView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                amountView.setText("\u20B9 " + debitAmount.toPlainString() + " Dr");
            } else {
                // When neither amount is positive the credit is still shown, for example as the
                // rupee sign, 0.00 and Cr in green.
                amountView.setTextColor(getResources().getColor(R.color.green));
                amountView.setText("\u20B9 " + creditAmount.toPlainString() + " Cr");
            }
            narrationView.setText(remark);

            // The record's remark field carries the recharge number; null means there is none and
            // the row stays hidden.
            String rechargeNumber = walletSummary.remark;
            if(rechargeNumber != null) {
                rechargeNumberView.setText(rechargeNumber);
                numberLayout.setVisibility(View.VISIBLE);
            }

            // Compared against the string form of each StatusCodes constant in turn. The first
            // match sets the label, and a type matching none leaves the transaction ID view's
            // layout text unchanged.
            String transactionType = walletSummary.type;

            if (transactionType.equals(StatusCodes.RECHARGE.toString())) {
                transactionIdView.setText(R.string.recharge);
            } else if (transactionType.equals(StatusCodes.COMMISSION.toString())) {
                transactionIdView.setText(R.string.commission);
            } else if (transactionType.equals(StatusCodes.FUND_REQUEST.toString())) {
                transactionIdView.setText(R.string.fund_request);
            } else if (transactionType.equals(StatusCodes.FUND_TRANSFER.toString())) {
                transactionIdView.setText(R.string.fund_transfer);
            } else if (transactionType.equals(StatusCodes.MANUAL.toString())) {
                transactionIdView.setText(R.string.manual);
            } else if (transactionType.equals(StatusCodes.SURCHARGE.toString())) {
                transactionIdView.setText(R.string.surcharge);
            } else if (transactionType.equals(StatusCodes.REFUND.toString())) {
                transactionIdView.setText(R.string.refund);
            } else if (transactionType.equals(StatusCodes.CASHBACK.toString())) {
                transactionIdView.setText(R.string.cashback);
            } else if (transactionType.equals(StatusCodes.REFUND_COMMISSION.toString())) {
                transactionIdView.setText(R.string.refund_commission);
            } else if (transactionType.equals(StatusCodes.REFUND_SURCHARGE.toString())) {
                transactionIdView.setText(R.string.refund_surcharge);
            } else if (transactionType.equals(StatusCodes.DMT.toString())) {
                transactionIdView.setText(R.string.dmt);
            } else if (transactionType.equals(StatusCodes.DMT_COMMISSION.toString())) {
                transactionIdView.setText(R.string.commission);
            } else if (transactionType.equals(StatusCodes.DMT_ACTIVATION.toString())) {
                transactionIdView.setText(R.string.dmt_activation);
            } else if (transactionType.equals(StatusCodes.DMT_REFUND.toString())) {
                transactionIdView.setText(R.string.refund);
            } else if (transactionType.equals(StatusCodes.DMT_REFUND_COMMISSION.toString())) {
                transactionIdView.setText(R.string.refund_commission);
            } else if (transactionType.equals(StatusCodes.ACCOUNT_ACTIVATION.toString())) {
                transactionIdView.setText(R.string.account_activation);
            } else if (transactionType.equals(StatusCodes.BALANCE_CHECK.toString())) {
                transactionIdView.setText(R.string.balance_check);
            } else if (transactionType.equals(StatusCodes.AEPS_COMMISSION.toString())) {
                transactionIdView.setText(R.string.commission);
            } else if (transactionType.equals(StatusCodes.AEPS_SURCHARGE.toString())) {
                transactionIdView.setText(R.string.surcharge);
            } else if (transactionType.equals(StatusCodes.CASH_WITHDRAWAL.toString())) {
                transactionIdView.setText(R.string.cash_withdrawal);
            } else if (transactionType.equals(StatusCodes.MINI_STATEMENT.toString())) {
                transactionIdView.setText(R.string.mini_statement);
            } else if (transactionType.equals(StatusCodes.SETTLEMENT.toString())) {
                transactionIdView.setText(R.string.settlement);
            } else if (transactionType.equals(StatusCodes.AEPS_CREDIT.toString())) {
                transactionIdView.setText(R.string.aeps_credit);
            } else if (transactionType.equals(StatusCodes.ONLINE_PAYMENT.toString()))  {
                transactionIdView.setText(R.string.online_payment);
            } else if (transactionType.equals(StatusCodes.SHOPPING_PAYMENT.toString())) {
                transactionIdView.setText(R.string.shopping_payment);
            } else if (transactionType.equals(StatusCodes.INTERNAL_PAYMENT_TRANSFER.toString())) {
                transactionIdView.setText(R.string.internal_payment_transfer);
            } else if (transactionType.equals(StatusCodes.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
                transactionIdView.setText(R.string.internal_payment_transfer_charges);
            } else if (transactionType.equals(StatusCodes.PAYMENT_SURCHARGE.toString())) {
                transactionIdView.setText(R.string.surcharge);
            } else if (transactionType.equals(StatusCodes.PAN_APPLICATION.toString())) {
                transactionIdView.setText(R.string.pan_application);
            } else if (transactionType.equals(StatusCodes.REFUND_RECHARGE_PAYMENT.toString())) {
                transactionIdView.setText(R.string.refund_recharge_payment);
            } else if (transactionType.equals(StatusCodes.FORM_CHARGES.toString())) {
                transactionIdView.setText(R.string.form_charges);
            } else if (transactionType.equals(StatusCodes.FORM_CHARGES_REFUND.toString())) {
                // Form charge refunds end the chain, so a type code without its own branch here
                // gets no label.
                transactionIdView.setText(R.string.form_charges_refund);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen as the back button would, before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
