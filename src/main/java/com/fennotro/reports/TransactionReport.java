/*
 * Lists the signed-in customer's wallet entries, either for a date range and optional number or
 * for one recharge passed in by intent. onCreate binds the views, fills both date fields with
 * today and calls fetchReport, which builds the request parameters and sends an ApiRequest with
 * this activity as the listener. onResponse turns the JSON reply into one string map per entry and
 * hands the list to TransactionAdapter. The adapter's getView chooses a branch by transaction_type
 * and sets the label, icon, colour and sign. It then works back from the entry's wallet_balance to
 * an opening balance. The view fields are shared by every method and are only set in onCreate, so
 * fetchReport and onResponse depend on onCreate having run first.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.DepositStatus;
import app.common.RechargeStatus;
import app.common.ResponseListener;
import app.common.ResultCodes;
import app.common.StatusCodes;

import androidx.core.content.ContextCompat;

import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity both sends the report request and receives its reply, because it implements
 * ResponseListener and passes itself to ApiRequest.
 */
public class TransactionReport extends AppCompatActivity implements ResponseListener {

    /**
     * Both date fields hold day-first text (dd/MM/yyyy); fetchReport converts them to year-first
     * before sending, and the date pickers write back in the same day-first form.
     */
    public EditText fromDateInput, toDateInput;
    /**
     * Hidden in onCreate and made visible only when onResponse runs, so the placeholder shows in
     * its place until the first reply arrives.
     */
    public ListView reportList;
    /**
     * Loading placeholder that onCreate makes visible and onResponse hides again on every reply,
     * success or error.
     */
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Attached to the list after each successful reply, so the ListView shows it in place of the
     * rows whenever the parsed list is empty.
     */
    public RelativeLayout emptyView;
    /**
     * Optional number filter, read only when fetchReport is called without a recharge id.
     */
    public EditText numberInput;

    /**
     * Turns each string map built by onResponse into one report row; every key read in getView
     * must be among those onResponse puts into the map.
     */
    public class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> {

        /**
         * The same list given to the superclass, so the row count the ListView sees matches the
         * maps that getView indexes by position.
         */
        public ArrayList<HashMap<String, String>> items;
        public Context context;
        /**
         * Row layout inflated for each position; onResponse passes transaction_report_view_1.
         */
        public int layoutResourceId;

        public TransactionAdapter(Context context, int resource, ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);

            this.context = context;
            layoutResourceId = resource;
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(layoutResourceId, null);

            TextView tvDate = view.findViewById(R.id.tvDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvReferenceNo = view.findViewById(R.id.tvReferenceNo);
            TextView tvApiMessage = view.findViewById(R.id.tvApiMessage);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvOperator = view.findViewById(R.id.tvOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvOpeningBalance = view.findViewById(R.id.tvOpeningBalance);
            TextView tvCommissionLabel = view.findViewById(R.id.tvCommissionLabel);
            TextView tvCashback = view.findViewById(R.id.tvCashback);
            TextView tvClosingBalance = view.findViewById(R.id.tvClosingBalance);
            LinearLayout layoutStatus = view.findViewById(R.id.layout);

            // Every value is a string exactly as taken from the JSON; some keys are filled only
            // for certain transaction types, so a branch reads only the keys that belong to its
            // type.
            HashMap<String, String> item = items.get(position);
            String walletId = item.get("wallet_id");
            String creditAmount = item.get("credit_amount");
            String debitAmount = item.get("debit_amount");
            String walletBalance = item.get("wallet_balance");
            String transactionType = item.get("transaction_type");
            String fundRequestId = item.get("fund_request_id");
            String fundTransferId = item.get("fund_transfer_id");
            String rechargeId = item.get("recharge_id");
            String commission = item.get("commission");
            String surcharge = item.get("surcharge");
            String operatorId = item.get("operator_id");
            String number = item.get("number");
            String rechargeAmount = item.get("recharge_amount");
            String rechargeDate = item.get("recharge_date");
            String operatorName = item.get("operator_name");
            String rechargeStatus = item.get("recharge_status");
            String apiMessage = item.get("api_message");
            String operatorReference = item.get("operator_reference");
            String requestDate = item.get("request_date");
            String requestAmount = item.get("request_amount");
            String utrNumber = item.get("utr_number");
            String requestStatus = item.get("request_status");
            String transferDate = item.get("transfer_date");
            String transferAmount = item.get("transfer_amount");
            String transferStatus = item.get("transfer_status");
            String downlineId = item.get("downline_id");
            String memberName = item.get("member_name");
            String operatorImage = item.get("operator_image");
            String createdAt = item.get("created_at");

            // Stays empty except in the recharge branch, which uses operator_reference, and the
            // fund request branch, which uses utr_number.
            String referenceNo = "";
            BigDecimal commissionAmount;
            // Zero defaults cover any type that matches no branch; each branch that runs
            // overwrites the values it uses.
            BigDecimal openingBalance = BigDecimal.ZERO;
            BigDecimal closingBalance = BigDecimal.ZERO;
            BigDecimal amount = BigDecimal.ZERO;

            // wallet_balance is the balance after this entry, and every branch works back from it.
            // A null value (NullPointerException) or text that is not a number
            // (NumberFormatException) is caught here and treated as zero.
            try {
                closingBalance = new BigDecimal(walletBalance);
            } catch (Exception e) {
                closingBalance = BigDecimal.ZERO;
            }

            // Sets the default tint for the built-in icons the other branches use; the recharge
            // branch clears it so the loaded operator image keeps its own colours.
            ivOperator.setColorFilter(ContextCompat.getColor(context, R.color.color_1));
            // Recharge and reverse recharge share one branch. Below, the type decides whether the
            // commission or surcharge is added to the wallet balance or taken from it, and the
            // status decides whether the total is signed as a debit or a credit.
            if (transactionType.equals(StatusCodes.RECHARGE.toString()) || transactionType.equals(StatusCodes.REVERSE_RECHARGE.toString())) {
                ivOperator.setColorFilter(null);
                try {
                    // A missing or non-numeric recharge_amount becomes zero, so the row shows 0
                    // rather than failing.
                    amount = new BigDecimal(rechargeAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                // The date starts as the current time and keeps that value if parsing throws
                // ParseException. In that case the row shows the moment it was drawn.
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reformats the 24-hour server timestamp as day-first with a 12-hour clock and an
                // AM/PM marker, for example 13:05:00 becomes 01:05:00 PM.
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));

                // Loads the operator's picture from the value stored under operator_image, which
                // onResponse filled from the reply's icon field.
                AppUtils.loadAvatarImage(context, ivOperator, operatorImage);

                tvNumber.setText(number);
                tvOperator.setText(operatorName);
                tvApiMessage.setText(apiMessage);
                // Only this branch and the fund request branch set a reference number; every other
                // type leaves it empty.
                referenceNo = operatorReference;

                // Signed effect of the entry on the wallet. It stays zero for REQUEST and for any
                // unrecognised status, and then the opening balance shown equals the closing
                // balance.
                BigDecimal balanceChange = BigDecimal.ZERO;
                try {
                    // Commission and surcharge are parsed separately, and each falls back to zero,
                    // so an entry with neither field takes the commission path with a zero
                    // commission.
                    commissionAmount = new BigDecimal(commission);
                } catch (Exception e) {
                    commissionAmount = BigDecimal.ZERO;
                }
                BigDecimal surchargeAmount;
                try {
                    surchargeAmount = new BigDecimal(surcharge);
                } catch (Exception e) {
                    surchargeAmount = BigDecimal.ZERO;
                }
                // Balance shown as closing balance for this recharge entry
                BigDecimal rechargeBalance = BigDecimal.ZERO;
                // Holds the recharge amount with the surcharge added or the commission taken off.
                // The status block below signs this total to get the balance change.
                BigDecimal totalCommissionSurchage;
                // compareTo returns 1 only when the surcharge is strictly above zero. A zero,
                // negative or unparsable surcharge falls to the commission path, and the label
                // switches to match.
                if(surchargeAmount.compareTo(BigDecimal.ZERO) == 1) {
                    tvCommissionLabel.setText(R.string.surcharge);
                    FormUtils.setScaledDecimalText(surchargeAmount, 2, RoundingMode.HALF_UP, tvCashback);
                    // Example for a RECHARGE with status SUCCESS: amount 100, surcharge 2 and
                    // wallet_balance 500 give rechargeBalance 498 and a total of 102. The change
                    // is -102, so the row shows opening 600 and closing 498.
                    totalCommissionSurchage = amount.add(surchargeAmount);
                    if (transactionType.equals(StatusCodes.RECHARGE.toString())) {
                        rechargeBalance = closingBalance.subtract(surchargeAmount);
                    } else if (transactionType.equals(StatusCodes.REVERSE_RECHARGE.toString())) {
                        // For REVERSE_RECHARGE the surcharge goes the other way: a wallet_balance
                        // of 500 and a surcharge of 2 give rechargeBalance 502.
                        rechargeBalance = closingBalance.add(surchargeAmount);
                    }
                } else {
                    tvCommissionLabel.setText(R.string.commission);
                    FormUtils.setScaledDecimalText(commissionAmount, 2, RoundingMode.HALF_UP, tvCashback);
                    // Example for a RECHARGE with status SUCCESS: amount 100, commission 3 and
                    // wallet_balance 500 give rechargeBalance 503 and a total of 97. The change is
                    // -97, so the row shows opening 600 and closing 503.
                    totalCommissionSurchage = amount.subtract(commissionAmount);
                    if (transactionType.equals(StatusCodes.RECHARGE.toString())) {
                        rechargeBalance = closingBalance.add(commissionAmount);
                    } else if (transactionType.equals(StatusCodes.REVERSE_RECHARGE.toString())) {
                        rechargeBalance = closingBalance.subtract(commissionAmount);
                    }
                }

                // SUCCESS and PENDING always sign the total as a debit. FAILED and REFUND sign it
                // as a debit for RECHARGE and as a credit for REVERSE_RECHARGE. REQUEST and
                // unknown statuses leave the change at zero.
                if (rechargeStatus.equals(RechargeStatus.SUCCESS.toString())) {
                    tvStatus.setText(R.string.success);
                    balanceChange = totalCommissionSurchage.multiply(new BigDecimal(-1));
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_green);
                } else if (rechargeStatus.equals(RechargeStatus.FAILED.toString())) {
                    tvStatus.setText(R.string.failed);
                    if (transactionType.equals(StatusCodes.RECHARGE.toString())) {
                        balanceChange = totalCommissionSurchage.multiply(new BigDecimal(-1));
                    } else if (transactionType.equals(StatusCodes.REVERSE_RECHARGE.toString())) {
                        // Example for a REVERSE_RECHARGE with status FAILED: amount 100,
                        // commission 3 and wallet_balance 500 give rechargeBalance 497 and a
                        // change of +97. The row shows opening 400 and closing 497.
                        balanceChange = totalCommissionSurchage;
                    }
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_red);
                } else if (rechargeStatus.equals(RechargeStatus.PENDING.toString())) {
                    tvStatus.setText(R.string.pending);
                    balanceChange = totalCommissionSurchage.multiply(new BigDecimal(-1));
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_yellow);
                } else if (rechargeStatus.equals(RechargeStatus.REFUND.toString())) {
                    tvStatus.setText(R.string.refund);
                    if (transactionType.equals(StatusCodes.RECHARGE.toString())) {
                        balanceChange = totalCommissionSurchage.multiply(new BigDecimal(-1));
                    } else if (transactionType.equals(StatusCodes.REVERSE_RECHARGE.toString())) {
                        balanceChange = totalCommissionSurchage;
                    }
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_blue);
                } else if (rechargeStatus.equals(RechargeStatus.REQUEST.toString())) {
                    tvStatus.setText(R.string.request);
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_gray);
                }

                // The opening balance is the closing balance with the signed change taken back
                // out. Both values are rounded half-up to two places for display.
                FormUtils.setScaledDecimalText(rechargeBalance.subtract(balanceChange), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormUtils.setScaledDecimalText(rechargeBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);
            } else if (transactionType.equals(StatusCodes.FUND_REQUEST.toString())) {
                tvOperator.setText(R.string.fund_request);
                ivOperator.setImageResource(R.drawable.ic_baseline_add_circle_24);

                try {
                    // The request amount is shown on the row whatever the status; only
                    // fundRequestAmount below decides whether it affects the balances.
                    amount = new BigDecimal(requestAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                referenceNo = utrNumber;

                BigDecimal fundRequestAmount = BigDecimal.ZERO;
                if (requestStatus.equals(DepositStatus.APPROVED.toString())) {
                    tvStatus.setText(R.string.approved);
                    fundRequestAmount = amount;
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_green);
                } else if (requestStatus.equals(DepositStatus.REJECTED.toString())) {
                    tvStatus.setText(R.string.rejected);
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_red);
                } else if (requestStatus.equals(DepositStatus.PROCESSING.toString())) {
                    tvStatus.setText(R.string.processing);
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_yellow);
                } else if (requestStatus.equals(DepositStatus.FAILED.toString())) {
                    tvStatus.setText(R.string.failed);
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_red);
                }

                // Example: an approved request of 500 with wallet_balance 1500 shows opening 1000
                // and closing 1500, while a rejected one shows 1500 for both.
                openingBalance = closingBalance.subtract(fundRequestAmount);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormUtils.setScaledDecimalText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);
            } else if (transactionType.equals(StatusCodes.FUND_TRANSFER.toString())) {
                tvOperator.setText(R.string.fund_transfer);
                ivOperator.setImageResource(R.drawable.ic_baseline_swap_horizontal_circle_24);

                try {
                    amount = new BigDecimal(transferAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transferDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                tvNumber.setText(memberName);

                BigDecimal fundTransferCredit = BigDecimal.ZERO;
                // Statuses are compared with the string forms of ResultCodes. Any other value
                // leaves the status text unset and the transfer credit at zero, so opening equals
                // closing.
                if (transferStatus.equals(ResultCodes.SUCCESS_CODE.toString())) {
                    tvStatus.setText(R.string.credit);
                    // Example for a success status: with amount 200 and wallet_balance 700, a row
                    // whose downline_id is this customer counts +200 and shows opening 500. Any
                    // other row counts -200 and shows opening 900.
                    if (downlineId.equals(AppUtils.customerId)) {
                        fundTransferCredit = amount;
                    } else {
                        fundTransferCredit = amount.multiply(new BigDecimal(-1));
                    }
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_green);
                } else if (transferStatus.equals(ResultCodes.FAILURE_CODE.toString())) {
                    tvStatus.setText(R.string.debit);
                    // For a failure status the signs are the reverse of the success case: this
                    // customer as downline counts the amount as negative, and anyone else counts
                    // it as positive.
                    if (downlineId.equals(AppUtils.customerId)) {
                        fundTransferCredit = amount.multiply(new BigDecimal(-1));
                    } else {
                        fundTransferCredit = amount;
                    }
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_red);
                }

                openingBalance = closingBalance.subtract(fundTransferCredit);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormUtils.setScaledDecimalText(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);
            } else if (transactionType.equals(StatusCodes.MANUAL.toString())) {
                tvOperator.setText(R.string.manual);
                ivOperator.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);

                BigDecimal manualCredit;
                BigDecimal manualDebit;
                try {
                    manualCredit = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    manualCredit = BigDecimal.ZERO;
                }
                try {
                    manualDebit = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    manualDebit = BigDecimal.ZERO;
                }

                BigDecimal manualAmount = BigDecimal.ZERO;

                if (manualCredit.compareTo(BigDecimal.ZERO) == 1) {
                    tvStatus.setText(context.getResources().getString(R.string.credit));
                    manualAmount = manualCredit;
                    amount = manualCredit;
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_green);
                } else {
                    tvStatus.setText(context.getResources().getString(R.string.debit));
                    // Example: credit 0, debit 50 and wallet_balance 450 give manualAmount -50, so
                    // the row shows opening 500 and closing 450.
                    manualAmount = manualDebit.multiply(new BigDecimal(-1));
                    amount = manualDebit;
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_red);
                }

                openingBalance = closingBalance.subtract(manualAmount);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                // The closing value is scaled to two places here directly rather than through
                // FormUtils, so 450 is shown as 450.00.
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.CASHBACK.toString())) {
                tvOperator.setText(R.string.cashback);
                ivOperator.setImageResource(R.drawable.ic_gift);

                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                tvStatus.setText(R.string.credit);
                openingBalance = closingBalance.subtract(amount);
                layoutStatus.setBackgroundResource(R.drawable.arc_view_green);

                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                // This type and the ones after it take their date from created_at rather than a
                // type-specific date field, with the same fallback to the current time on a parse
                // error.
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.ACCOUNT_ACTIVATION.toString())) {
                tvOperator.setText(R.string.account_activation);
                ivOperator.setImageResource(R.drawable.ic_baseline_how_to_reg_24);

                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal accountActivationAmount = BigDecimal.ZERO;

                tvStatus.setText(R.string.debit);
                accountActivationAmount = amount.multiply(new BigDecimal(-1));
                layoutStatus.setBackgroundResource(R.drawable.arc_view_red);

                openingBalance = closingBalance.subtract(accountActivationAmount);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.COMMISSION.toString())) {
                tvOperator.setText(R.string.commission);
                ivOperator.setImageResource(R.drawable.ic_discount);

                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                tvStatus.setText(R.string.credit);
                openingBalance = closingBalance.subtract(amount);
                layoutStatus.setBackgroundResource(R.drawable.arc_view_green);

                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.SURCHARGE.toString())) {
                tvOperator.setText(R.string.surcharge);
                ivOperator.setImageResource(R.drawable.ic_surcharge);

                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal charge = BigDecimal.ZERO;

                tvStatus.setText(R.string.debit);
                charge = amount.multiply(new BigDecimal(-1));
                layoutStatus.setBackgroundResource(R.drawable.arc_view_red);

                openingBalance = closingBalance.subtract(charge);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.REFUND_COMMISSION.toString())) {
                tvOperator.setText(R.string.refund_commission);
                ivOperator.setImageResource(R.drawable.ic_baseline_assignment_return_24);

                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal refundCommissionAmount = BigDecimal.ZERO;

                tvStatus.setText(R.string.debit);
                refundCommissionAmount = amount.multiply(new BigDecimal(-1));
                layoutStatus.setBackgroundResource(R.drawable.arc_view_red);

                openingBalance = closingBalance.subtract(refundCommissionAmount);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.REFUND_SURCHARGE.toString())) {
                tvOperator.setText(R.string.refund_surcharge);
                ivOperator.setImageResource(R.drawable.ic_baseline_assignment_returned_24);

                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                tvStatus.setText(R.string.credit);
                openingBalance = closingBalance.subtract(amount);
                layoutStatus.setBackgroundResource(R.drawable.arc_view_green);

                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.AEPS_CREDIT.toString())) {
                tvOperator.setText(R.string.aeps_credit);
                ivOperator.setImageResource(R.drawable.ic_baseline_add_box_24);

                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                tvStatus.setText(R.string.credit);
                openingBalance = closingBalance.subtract(amount);
                layoutStatus.setBackgroundResource(R.drawable.arc_view_green);

                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.ONLINE_PAYMENT.toString())) {
                tvOperator.setText(R.string.online_payment);
                ivOperator.setImageResource(R.drawable.ic_baseline_credit_card_40);

                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                tvStatus.setText(R.string.credit);
                openingBalance = closingBalance.subtract(amount);
                layoutStatus.setBackgroundResource(R.drawable.arc_view_green);

                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.SHOPPING_PAYMENT.toString())) {
                tvOperator.setText(R.string.shopping_payment);
                ivOperator.setImageResource(R.drawable.ic_outline_shopping_cart_24);

                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal charge = BigDecimal.ZERO;

                tvStatus.setText(R.string.debit);
                charge = amount.multiply(new BigDecimal(-1));
                layoutStatus.setBackgroundResource(R.drawable.arc_view_red);

                openingBalance = closingBalance.subtract(charge);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.INTERNAL_PAYMENT_TRANSFER.toString())) {
                tvOperator.setText(R.string.internal_payment_transfer);
                ivOperator.setImageResource(R.drawable.ic_internal_payment_transfer);

                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal charge = BigDecimal.ZERO;

                tvStatus.setText(R.string.debit);
                charge = amount.multiply(new BigDecimal(-1));
                layoutStatus.setBackgroundResource(R.drawable.arc_view_red);

                openingBalance = closingBalance.subtract(charge);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
                tvOperator.setText(R.string.internal_payment_transfer_charges);
                ivOperator.setImageResource(R.drawable.ic_charges);

                BigDecimal manualCredit;
                BigDecimal manualDebit;
                try {
                    manualCredit = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    manualCredit = BigDecimal.ZERO;
                }
                try {
                    manualDebit = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    manualDebit = BigDecimal.ZERO;
                }

                BigDecimal manualAmount = BigDecimal.ZERO;

                // Example: credit 0, debit 10 and wallet_balance 90 take the debit path, so the
                // row shows opening 100 and closing 90.
                if (manualCredit.compareTo(manualDebit) == 1) {
                    tvStatus.setText(R.string.credit);
                    manualAmount = manualCredit;
                    amount = manualCredit;
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_green);
                } else {
                    tvStatus.setText(R.string.debit);
                    manualAmount = manualDebit.multiply(new BigDecimal(-1));
                    amount = manualDebit;
                    layoutStatus.setBackgroundResource(R.drawable.arc_view_red);
                }

                openingBalance = closingBalance.subtract(manualAmount);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.PAN_APPLICATION.toString())) {
                tvOperator.setText(R.string.pan_application);
                ivOperator.setImageResource(R.drawable.ic_card);

                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal panApplicationPayment = BigDecimal.ZERO;

                tvStatus.setText(R.string.debit);
                panApplicationPayment = amount.multiply(new BigDecimal(-1));
                layoutStatus.setBackgroundResource(R.drawable.arc_view_red);

                openingBalance = closingBalance.subtract(panApplicationPayment);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.REFUND_RECHARGE_PAYMENT.toString())) {
                tvOperator.setText(R.string.refund_recharge_payment);
                ivOperator.setImageResource(R.drawable.ic_baseline_directions_24);

                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                tvStatus.setText(R.string.credit);
                openingBalance = closingBalance.subtract(amount);
                layoutStatus.setBackgroundResource(R.drawable.arc_view_green);

                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.FORM_CHARGES_REFUND.toString())) {
                tvOperator.setText(R.string.form_charges_refund);
                ivOperator.setImageResource(R.drawable.ic_rupees_charge_back);

                try {
                    amount = new BigDecimal(creditAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                tvStatus.setText(R.string.credit);
                openingBalance = closingBalance.subtract(amount);
                layoutStatus.setBackgroundResource(R.drawable.arc_view_green);

                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            } else if (transactionType.equals(StatusCodes.FORM_CHARGES.toString())) {
                tvOperator.setText(R.string.form_charges);
                ivOperator.setImageResource(R.drawable.ic_rupee);

                try {
                    amount = new BigDecimal(debitAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal panApplicationPayment = BigDecimal.ZERO;

                tvStatus.setText(R.string.debit);
                panApplicationPayment = amount.multiply(new BigDecimal(-1));
                layoutStatus.setBackgroundResource(R.drawable.arc_view_red);

                openingBalance = closingBalance.subtract(panApplicationPayment);
                FormUtils.setScaledDecimalText(openingBalance, 2, RoundingMode.HALF_UP, tvOpeningBalance);
                tvClosingBalance.setText(closingBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                Date date = new Date();
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
            }

            // Shows the amount without trailing zeros or exponent form: 100.00 becomes 100
            // (toPlainString turns stripTrailingZeros' 1E+2 back into 100), and 0.50 becomes 0.5.
            tvRechargeAmount.setText(amount.stripTrailingZeros().toPlainString());
            // The reference is empty except for recharge and fund request rows.
            tvReferenceNo.setText(referenceNo);

            return view;
        }
    }

    /**
     * Builds the request from either a single recharge id or the on-screen filters, then sends it.
     * When filterId is non-null, only id and recharge_id are sent and the number and date fields
     * are ignored. Every value goes through AppUtils.encrypt before it is put in the map.
     * showLoader is passed straight to ApiRequest, and the reply comes back to onResponse.
     */
    public final void fetchReport(String filterId, Boolean showLoader) {
        HashMap<String, String> params = new HashMap<>();
        // The customer id is sent in both modes, so every request is scoped to
        // AppUtils.customerId.
        params.put("id", AppUtils.encrypt(AppUtils.customerId));
        if(filterId != null) {
            params.put("recharge_id", AppUtils.encrypt(filterId));
        } else {
            // The number filter is added through FormUtils from the text field's current contents.
            FormUtils.putTextViewValue(numberInput, params, "number");

            String fromDate = "";
            if (!FormUtils.textViewEquals(fromDateInput, "")) {
                try {
                    // Converts the day-first text typed or picked in the field to the
                    // year-month-day form sent to the server. An empty field, or text that throws
                    // ParseException, leaves fromDate empty.
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                    fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String toDate = "";
            if (!FormUtils.textViewEquals(toDateInput, "")) {
                try {
                    // Same conversion as the from date. The two dates are handled independently,
                    // so either one can be sent empty while the other is filled.
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                    toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Both date keys are always present in date mode, even when their values are empty
            // strings.
            params.put("from_date", AppUtils.encrypt(fromDate));
            params.put("to_date", AppUtils.encrypt(toDate));
        }

        // The activity is passed in all three context and listener positions, and the request is
        // sent straight away. The reply goes to onResponse, which implements ResponseListener.
        new ApiRequest(
                TransactionReport.this,
                TransactionReport.this,
                ApiUrls.TRANSACTION_REPORT,
                params,
                TransactionReport.this,
                showLoader
        ).send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_report);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        Button searchButton = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        numberInput = findViewById(R.id.txtNumber);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.transaction_report);
        // The up arrow in the action bar is handled by onSupportNavigateUp, which goes back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Seeds both fields in the same dd/MM/yyyy pattern that fetchReport and the picker
        // handlers parse.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        String rechargeId = null;
        Intent intent = getIntent();
        // With a recharge_id extra, the first load fetches only that recharge; without one,
        // rechargeId stays null and the date filters apply.
        if(intent.hasExtra("recharge_id")) {
            rechargeId = intent.getStringExtra("recharge_id");
        }
        fetchReport(rechargeId, false);
    }

    /**
     * Opens a date picker that starts on the field's current date, or on today when the field is
     * empty. Text that throws ParseException is replaced by the date FormUtils.parseErrorDate
     * returns.
     */
    public void onFromDateClick(View v) {
        Calendar cal = Calendar.getInstance();
        if (!FormUtils.textViewEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            cal.setTime(date);
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // The picker reports a zero-based month, so one is added before building day/month/year
        // text. Year Y, month 0 and day 5 give 5/1/Y, which is parsed and then reformatted by
        // FormUtils before being written to the field.
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String currentDate =  FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(currentDate);
            }
        }, year, month, day);
        // FormUtils shows the dialog, using the picker and the dialog built above.
        FormUtils.showDatePickerMaxToday(datePicker.getDatePicker(), datePicker);
    }

    /**
     * Mirrors onFromDateClick for the end date: it seeds the picker from toDateInput or today and
     * writes the chosen date back to toDateInput.
     */
    public void onToDateClick(View v) {
        Calendar cal = Calendar.getInstance();
        if (!FormUtils.textViewEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            cal.setTime(date);
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Adds one to the zero-based month before formatting, as in the from-date handler.
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String currentDate =  FormUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(currentDate);
            }
        }, year, month, day);
        FormUtils.showDatePickerMaxToday(datePicker.getDatePicker(), datePicker);
    }

    /**
     * Searching always uses the number and date filters, even if the screen was opened for one
     * recharge, and it shows the request's loader.
     */
    public void onSearchClick(View v) {
        fetchReport(null, true);
    }

    /**
     * Handles the report response, a JSON array of transaction objects. When error is set, the
     * shimmer gives way to the list as it was.
     */
    @Override
    public void onResponse(String response, boolean error) {
        // These two visibility changes run for every reply, so the placeholder is removed even
        // when the request fails.
        reportList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!error) {
            // Built fresh for each reply, so a new search replaces the previous rows rather than
            // adding to them.
            ArrayList<HashMap<String, String>> items = new ArrayList<>();

            try {
                // A reply that is not a JSON array throws here. The catch below then leaves items
                // empty, and the empty view is shown.
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++) {
                    // getString throws JSONException for a missing key, which ends the whole loop.
                    // Entries parsed before the failing one stay in the list and later ones are
                    // dropped, so with five entries where the third lacks a key, two rows appear.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String walletId = jsonObject.getString("wallet_id");
                    String creditAmount = jsonObject.getString("credit_amount");
                    String debitAmount = jsonObject.getString("debit_amount");
                    String walletBalance = jsonObject.getString("wallet_balance");
                    String transactionType = jsonObject.getString("transaction_type");
                    String fundRequestId = jsonObject.getString("fund_request_id");
                    String fundTransferId = jsonObject.getString("fund_transfer_id");
                    String rechargeId = jsonObject.getString("recharge_id");
                    String commission = jsonObject.getString("commission");
                    String surcharge = jsonObject.getString("surcharge");
                    String operatorId = jsonObject.getString("operator_id");
                    String number = jsonObject.getString("number");
                    String rechargeAmount = jsonObject.getString("recharge_amount");
                    String rechargeDate = jsonObject.getString("recharge_date");
                    String operatorName = jsonObject.getString("operator_name");
                    String rechargeStatus = jsonObject.getString("recharge_status");
                    String apiMessage = jsonObject.getString("api_message");
                    String operatorReference = jsonObject.getString("operator_reference");
                    String requestDate = jsonObject.getString("request_date");
                    String requestAmount = jsonObject.getString("request_amount");
                    String utrNumber = jsonObject.getString("utr_number");
                    String requestStatus = jsonObject.getString("request_status");
                    String transferDate = jsonObject.getString("transfer_date");
                    String transferAmount = jsonObject.getString("transfer_amount");
                    String transferStatus = jsonObject.getString("transfer_status");
                    String downlineId = jsonObject.getString("downline_id");
                    String memberName = jsonObject.getString("member_name");
                    // The operator picture comes from the reply's icon field but is stored under
                    // operator_image, which is the key getView reads.
                    String operatorImage = jsonObject.getString("icon");
                    String createdAt = jsonObject.getString("created_at");
                    // A new map is built for each entry, so every row keeps its own values; the
                    // keys here must stay in step with the keys getView reads.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("wallet_id", walletId);
                    map.put("credit_amount", creditAmount);
                    map.put("debit_amount", debitAmount);
                    map.put("wallet_balance", walletBalance);
                    map.put("transaction_type", transactionType);
                    map.put("fund_request_id", fundRequestId);
                    map.put("fund_transfer_id", fundTransferId);
                    map.put("recharge_id", rechargeId);
                    map.put("commission", commission);
                    map.put("surcharge", surcharge);
                    map.put("operator_id", operatorId);
                    map.put("number", number);
                    map.put("recharge_amount", rechargeAmount);
                    map.put("recharge_date", rechargeDate);
                    map.put("operator_name", operatorName);
                    map.put("recharge_status", rechargeStatus);
                    map.put("api_message", apiMessage);
                    map.put("operator_reference", operatorReference);
                    map.put("request_date", requestDate);
                    map.put("request_amount", requestAmount);
                    map.put("utr_number", utrNumber);
                    map.put("request_status", requestStatus);
                    map.put("transfer_date", transferDate);
                    map.put("transfer_amount", transferAmount);
                    map.put("transfer_status", transferStatus);
                    map.put("downline_id", downlineId);
                    map.put("member_name", memberName);
                    map.put("operator_image", operatorImage);
                    map.put("created_at", createdAt);
                    items.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter is set on every successful reply, replacing whatever rows were shown
            // before.
            TransactionReport.TransactionAdapter adapter = new TransactionReport.TransactionAdapter(
                    TransactionReport.this,
                    R.layout.transaction_report_view_1,
                    items
            );
            reportList.setAdapter(adapter);
            // Attaching the empty view here means an empty reply shows it in place of the list.
            reportList.setEmptyView(emptyView);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
