/*
 * Shows the wallet's transaction history and current balance, optionally narrowed to a date range.
 * On creation it requests the summary with no parameters while a shimmer placeholder stands in for
 * the list, and separately asks BalanceFetcher for the balance, which arrives in onBalance. The
 * two date handlers fill the from and to fields through date pickers in dd/MM/yyyy form.
 * onSearchClick converts them to yyyy-MM-dd, encrypts them and repeats the request. Every summary
 * reply, first or filtered, lands in onResponse, which parses the JSON array into
 * TransactionRecord rows for the list.
 */
package com.fennotro.wallet;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.ResponseListener;
import app.common.TransactionRecord;
import app.common.TransactionAdapter2;
import app.common.ViewUtils;
import app.wallet.ui.WalletSummaryItemListener;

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

public class WalletSummary extends AppCompatActivity implements ResponseListener, BalanceListener {

    public TextView walletBalance;
    public EditText fromDateField, toDateField;
    public Button searchButton;
    public ListView summaryList;
    /**
     * Shown from onCreate until the first reply reaches onResponse, which hides it whatever the
     * outcome.
     */
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Registered as the list's empty view in onResponse, so it appears when a parsed reply yields
     * no rows.
     */
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        walletBalance = findViewById(R.id.tvWalletBalance);
        fromDateField = findViewById(R.id.txtFromDate);
        toDateField = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        summaryList = findViewById(R.id.lvWalletSummary);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // Empty parameters ask for the unfiltered summary; onSearchClick calls the same endpoint
        // with from_date and to_date.
        HashMap<String, String> request = new HashMap<>();

        // The list stays hidden behind the shimmer until onResponse swaps the two back.
        summaryList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        new ApiRequest(this, this, ApiUrls.WALLET_SUMMARY, request, this, false).send();

        ViewUtils.applyClickEffect(fromDateField, toDateField, searchButton);

        // Runs independently of the summary request and reports back through onBalance, so either
        // reply may arrive first.
        new BalanceFetcher(this, this, this, false).fetch();
    }

    /**
     * Opens a date picker that starts at the date already in the to field, or at today when the
     * field is empty.
     */
    public void onToDateClick(View view) {
        int year, month, day;
        final Calendar calendar = Calendar.getInstance();
        Date date;
        if(!FormUtils.textViewEquals(toDateField, "")) {
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
            } catch (ParseException e) {
                // Text that does not match dd/MM/yyyy is replaced by whatever
                // FormUtils.parseErrorDate returns for the exception.
                date = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(date);
        }
        // Calendar months are zero-based, as DatePickerDialog expects, so no adjustment is needed
        // here.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year,int month, int day) {

                Date date;
                try {
                    // The picker reports a zero-based month, hence the +1. Day 5 with month index
                    // 2 builds "5/3/" plus the year, which is then parsed and reformatted with the
                    // dd/MM/yyyy pattern, so the field holds the form that onSearchClick parses.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String selectedDate = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateField.setText(selectedDate);

            }
        }, year, month, day);

        // The dialog is handed, together with its picker, to showDatePickerMaxToday rather than
        // shown here.
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirror of onToDateClick for the from field; both must keep the dd/MM/yyyy pattern that
     * onSearchClick parses.
     */
    public void onFromDateClick(View view) {
        int year, month, day;
        final Calendar calendar = Calendar.getInstance();
        Date date;
        if(!FormUtils.textViewEquals(fromDateField, "")) {
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(date);
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year,int month, int day) {

                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String selectedDate = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateField.setText(selectedDate);

            }
        }, year, month, day);

        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Sends a filtered summary request, and onResponse handles the reply exactly like the initial
     * load.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> request = new HashMap<>();

        // An empty or unparsable from field leaves this as an empty string, so the key is still
        // sent, just blank.
        String fromDateText = "";
        if(!FormUtils.textViewEquals(fromDateField, ""))
        {
            try {
                Date fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
                // Converts the displayed form to the request form, so day 05 of month 03 becomes
                // year-03-05.
                fromDateText = new SimpleDateFormat("yyyy-MM-dd").format(fromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Same conversion for the upper bound. Wrapping the whole check in the try gives the same
        // result as the from block.
        String toDateText = "";
        try {
            if(!FormUtils.textViewEquals(toDateField, ""))
            {
                Date toDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
                toDateText = new SimpleDateFormat("yyyy-MM-dd").format(toDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both values pass through AppUtils.encrypt before going into the request map, including
        // when they are empty.
        request.put("from_date", AppUtils.encrypt(fromDateText));
        request.put("to_date", AppUtils.encrypt(toDateText));
        new ApiRequest(this, this, ApiUrls.WALLET_SUMMARY, request, this, true).send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only a reply without error is treated as a list to parse; any other response leaves the list
        // untouched.
        summaryList.setVisibility(View.VISIBLE);
        // Visibility is switched before the error check, so a failed reply also removes the
        // shimmer and reveals the list with whatever adapter it already had.
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<TransactionRecord> walletList = new ArrayList<>();
            try {
                // The body must be a JSON array. Anything else throws JSONException at once, which
                // leaves an empty list and so shows the empty view.
                JSONArray transactions = new JSONArray(response);
                for (int i = 0; i < transactions.length(); i++) {
                    JSONObject transaction = transactions.getJSONObject(i);

                    String dateString = transaction.getString("created_at");
                    // The current time is the fallback when created_at does not match yyyy-MM-dd
                    // HH:mm:ss.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Reformatted to a 12-hour clock with a marker, so 14:30:00 becomes 02:30:00
                    // PM after the dd/MM/yyyy date.
                    dateString = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // Missing or malformed amounts count as zero
                    BigDecimal creditAmount;
                    try {
                        creditAmount = new BigDecimal(transaction.getString("credit_amount"));
                    } catch (Exception e) {
                        creditAmount = BigDecimal.ZERO;
                    }

                    BigDecimal debitAmount;
                    try {
                        debitAmount = new BigDecimal(transaction.getString("debit_amount"));
                    } catch (Exception e) {
                        debitAmount = BigDecimal.ZERO;
                    }

                    // This local BigDecimal shadows the walletBalance TextView field only inside
                    // the loop.
                    BigDecimal walletBalance;
                    try {
                        walletBalance = new BigDecimal(transaction.getString("wallet_balance"));
                    } catch (Exception e) {
                        walletBalance = BigDecimal.ZERO;
                    }

                    // getString throws JSONException when either key is missing, which ends the
                    // loop for this entry and all later ones.
                    String remark = transaction.getString("remark");
                    String transactionType = transaction.getString("transaction_type");

                    String rechargeNumber = null;
                    // A JSON null comes back from getString as the text "null", so that string is
                    // treated like a missing key and the record keeps null.
                    if(transaction.has("number") && !transaction.getString("number").equals("null")) {
                        rechargeNumber = transaction.getString("number");
                    }

                    // Each amount is rounded to two places half-up, so "12.345" becomes 12.35 and
                    // "7" becomes 7.00.
                    TransactionRecord record = new TransactionRecord(dateString, creditAmount.setScale(2, RoundingMode.HALF_UP), debitAmount.setScale(2, RoundingMode.HALF_UP), walletBalance.setScale(2, RoundingMode.HALF_UP), remark, transactionType, rechargeNumber);
                    walletList.add(record);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Entries parsed before an error are still shown
            TransactionAdapter2 adapter = new TransactionAdapter2(this, R.layout.list_item_wallet, walletList);
            summaryList.setAdapter(adapter);
            // Taps on rows are handled by WalletSummaryItemListener, which is given this activity.
            summaryList.setOnItemClickListener(new WalletSummaryItemListener(this));
            summaryList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onBalance(String walletBalanceText) {
        walletBalance.setText(walletBalanceText);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen as the back button would, before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
