/*
 * Shows the AEPS wallet's transactions for a date range and refreshes them on demand. On create,
 * both date fields default to today and a first fetch runs at once. fetchWalletSummary turns the
 * day/month/year field text into year-month-day values and sends them through ApiRequest, with
 * this activity as the ResponseListener. onResponse then turns the JSON rows into
 * TransactionRecord items for the list. The two date-click handlers only rewrite their field, so
 * new dates take effect when the search click calls fetchWalletSummary again.
 */
package com.fennotro.wallet.money_transfer.aeps;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.TransactionAdapter2;
import app.common.TransactionRecord;
import app.common.ViewUtils;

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

public class AEPSWalletSummary extends AppCompatActivity implements ResponseListener {

    /**
     * These views are bound in onCreate and stay null until then, so nothing may call
     * fetchWalletSummary before setContentView and the findViewById calls.
     */
    public ListView walletSummaryList;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * The list is hidden and the shimmer shown here, and only onResponse swaps them back, so the
     * loading state lasts until the request calls back.
     */
    public final void fetchWalletSummary() {
        walletSummaryList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();

        // An empty field, or text that fails to parse, leaves the value as the empty string, and
        // the request is still sent with it.
        String fromDate = "";
        if (!FormUtils.textViewEquals(fromDateInput, "")) {
            try {
                String date = fromDateInput.getText().toString().trim();
                // The shown day/month/year text is parsed and re-emitted year first with dashes,
                // the form sent as from_date.
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";

        // Same conversion as for the from date, applied to the to field.
        if (!FormUtils.textViewEquals(toDateInput, "")) {
            try {
                String date = toDateInput.getText().toString().trim();
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both values go through AppUtils.encrypt before they are put in the request map, even
        // when empty.
        params.put("from_date", AppUtils.encrypt(fromDate));
        params.put("to_date", AppUtils.encrypt(toDate));
        new ApiRequest(AEPSWalletSummary.this, AEPSWalletSummary.this, ApiEndpoints.AEPS_WALLET_SUMMARY, params, this, Boolean.FALSE).send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_wallet_summary);
        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        walletSummaryList = findViewById(R.id.lvWalletSummary);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);

        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // The same pattern is used to read these fields back in fetchWalletSummary and the
        // date-click handlers, so any change here must match them.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        fromDateInput.setText(sdf.format(new Date()));
        toDateInput.setText(sdf.format(new Date()));

        // The fields were just set to today, so the first load covers only the current day.
        fetchWalletSummary();

        ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going up behaves like back, so this screen is closed rather than a parent being opened.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On error the shimmer gives way to the list as it was.
        walletSummaryList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // Error responses keep whatever adapter the list already had.
        if (!isError) {
            ArrayList<TransactionRecord> transactionRecords = new ArrayList<>();
            try {

                // The body must be a top-level JSON array, and a JSONException stops the loop, but
                // the rows parsed so far are still shown below.
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String created = jsonObject.getString("created_at");

                    // If created_at does not match the expected pattern, the row falls back to the
                    // current time.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The 24-hour server time is shown in 12-hour form with an AM/PM marker.
                    String createdAt = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // A missing or non-numeric amount becomes zero instead of dropping the row,
                    // and the same holds for debit and balance.
                    BigDecimal creditAmount;
                    try {
                        creditAmount = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception e) {
                        creditAmount = BigDecimal.ZERO;
                    }

                    BigDecimal debitAmount;
                    try {
                        debitAmount = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception e) {
                        debitAmount = BigDecimal.ZERO;
                    }

                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(jsonObject.getString("balance"));
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }

                    // Unlike the amounts, a missing transaction_type throws JSONException, which
                    // ends parsing of all later rows.
                    String transactionType = jsonObject.getString("transaction_type");

                    // Each amount is rounded to two decimals half up, so 10.005 shows as 10.01 and
                    // 7 as 7.00.
                    transactionRecords.add(new TransactionRecord(createdAt,
                            creditAmount.setScale(2, RoundingMode.HALF_UP),
                            debitAmount.setScale(2, RoundingMode.HALF_UP),
                            balance.setScale(2, RoundingMode.HALF_UP), "", transactionType));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            TransactionAdapter2 transactionAdapter = new TransactionAdapter2(this, R.layout.list_item_wallet, transactionRecords);
            walletSummaryList.setAdapter(transactionAdapter);
            // The empty view appears when the list has no rows, including when the first row
            // already failed to parse.
            walletSummaryList.setEmptyView(emptyView);
        }
    }

    public void onFromDateClick(View v) {
        // With an empty field the picker opens on the current day.
        final Calendar c = Calendar.getInstance();
        if (!FormUtils.textViewEquals(fromDateInput, "")) {
            String selectedDate = fromDateInput.getText().toString().trim();
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDate);
            } catch (ParseException e) {
                // On a parse failure the field's text is ignored and the calendar takes the date
                // from FormUtils.parseErrorDate.
                date = FormUtils.parseErrorDate(e);
            }
            c.setTime(date);
        }
        // Calendar months are zero-based, as the picker expects, so they pass straight through
        // here.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Date date;
                        try {
                            // monthOfYear is zero-based, so one is added before parsing, which
                            // turns day 5 and month index 2 into text with day 5 and month 3.
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            date = FormUtils.parseErrorDate(e);
                        }

                        String req_date = FormUtils.formatDate("dd/MM/yyyy", date);

                        // Only the field changes, and the list is reloaded only when the search
                        // click runs fetchWalletSummary.
                        fromDateInput.setText(req_date);

                    }
                }, mYear, mMonth, mDay);
        // The dialog is shown through FormUtils.showDatePickerMaxToday rather than by calling show
        // on it directly.
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick but reads and writes the to field.
     */
    public void onToDateClick(View v) {
        final Calendar c = Calendar.getInstance();
        if (!FormUtils.textViewEquals(toDateInput, "")) {
            String selectedDate = toDateInput.getText().toString().trim();
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDate);
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            c.setTime(date);
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Date date;
                        try {
                            // Same zero-based month correction as in the from picker.
                            date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        } catch (ParseException e) {
                            date = FormUtils.parseErrorDate(e);
                        }

                        String to_date = FormUtils.formatDate("dd/MM/yyyy", date);

                        toDateInput.setText(to_date);

                    }
                }, mYear, mMonth, mDay);
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Reloads using whatever text the two date fields hold at the moment of the click.
     */
    public void onSearchClick(View v) {
        fetchWalletSummary();
    }
}
