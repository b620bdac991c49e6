/*
 * Shows wallet transactions between two dates typed as dd/MM/yyyy, fetched from the DMT wallet
 * summary endpoint. fetchSummary converts both dates to yyyy-MM-dd, hides the list behind a
 * shimmer placeholder and sends the request. onResponse turns the returned JSON array into
 * TransactionRecord rows for TransactionAdapter2 and makes the list visible again. Both fields
 * default to today when the screen opens and a fetch runs at once; date pickers capped at the
 * present time edit the fields, and the search button reruns the fetch with whatever the fields
 * hold.
 */
package com.fennotro.wallet.money_transfer.dmt;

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

import app.common.AppUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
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

public class DMTWalletSummary extends AppCompatActivity implements ResponseListener {

    public ListView listViewWalletSummary;
    public EditText etFromDate, etToDate;
    public Button btnSearch;
    public RelativeLayout rlEmptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onResponse(String response, boolean error) {
        // The placeholder is removed even when error is true; in that case the list keeps its
        // previous adapter, or has none on the first load.
        listViewWalletSummary.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!error) {
            ArrayList<TransactionRecord> list = new ArrayList<>();

            try {
                // The body must be a top-level JSON array; a JSONException at any element stops
                // the loop, and rows parsed before it are still shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String createdAt = jsonObject.getString("created_at");

                    // Defaults to the current time, so an unparseable created_at shows as now and
                    // the row is still kept.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Reformats to day-first order with a 12-hour clock and an AM/PM marker, so in
                    // an English locale 14:05:09 becomes 02:05:09 PM.
                    String dateTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);


                    // A missing or non-numeric amount becomes zero and the row is kept; the debit
                    // amount and wallet balance below follow the same rule.
                    BigDecimal creditAmount;
                    try {
                        creditAmount = new BigDecimal(jsonObject.getString("credit_amount"));
                    }catch(Exception e){
                        creditAmount = BigDecimal.ZERO;
                    }

                    BigDecimal debitAmount;
                    try {
                        debitAmount = new BigDecimal(jsonObject.getString("debit_amount"));
                    }catch(Exception e){
                        debitAmount = BigDecimal.ZERO;
                    }

                    BigDecimal walletBalance;
                    try {
                        walletBalance = new BigDecimal(jsonObject.getString("wallet_balance"));
                    }catch(Exception e){
                        walletBalance = BigDecimal.ZERO;
                    }

                    String txnID = jsonObject.getString("txn_id");
                    // JSONObject.getString returns the text null for a JSON null, and that is
                    // shown as blank.
                    if (txnID.equals("null")) {
                        txnID = "";
                    }

                    String transactionType = jsonObject.getString("transaction_type");

                    // Amounts are rounded to two decimals, half up, so 12.345 becomes 12.35 and 5
                    // becomes 5.00.
                    TransactionRecord transactionRecord = new TransactionRecord(dateTime, creditAmount.setScale(2, RoundingMode.HALF_UP), debitAmount.setScale(2, RoundingMode.HALF_UP), walletBalance.setScale(2, RoundingMode.HALF_UP), txnID, transactionType);
                    list.add(transactionRecord);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter is built on every response, so the rows replace the earlier ones and
            // are not appended to them.
            TransactionAdapter2 adapter = new TransactionAdapter2(DMTWalletSummary.this, R.layout.list_item_wallet, list);
            listViewWalletSummary.setAdapter(adapter);
            // With zero rows, the empty-view layout is shown in place of the list.
            listViewWalletSummary.setEmptyView(rlEmptyView);
        }
    }

    public final void fetchSummary(){
        // The list stays hidden behind the shimmer until onResponse runs.
        listViewWalletSummary.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        String ffd = "";
        // A blank or unparseable field leaves the date as an empty string, which is still
        // encrypted and sent; a valid 05/03/yyyy becomes yyyy-03-05.
        if(!etFromDate.getText().toString().trim().equals("")){
            Date fDate = null;
            try{
                fDate = new SimpleDateFormat("dd/MM/yyyy").parse(etFromDate.getText().toString().trim());
                ffd = new SimpleDateFormat("yyyy-MM-dd").format(fDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String tfd = "";
        if(!etToDate.getText().toString().trim().equals("")){
            Date tDate = null;
            try{
                tDate = new SimpleDateFormat("dd/MM/yyyy").parse(etToDate.getText().toString().trim());
                tfd = new SimpleDateFormat("yyyy-MM-dd").format(tDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are always sent, each value passed through AppUtils.encrypt.
        params.put("from_date", AppUtils.encrypt(ffd));
        params.put("to_date", AppUtils.encrypt(tfd));
        new ApiRequest(DMTWalletSummary.this, DMTWalletSummary.this, ApiEndpoints.DMT_WALLET_SUMMARY, params, DMTWalletSummary.this, false).send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listViewWalletSummary = findViewById(R.id.lvWalletSummary);
        etFromDate = findViewById(R.id.txtFromDate);
        etToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        rlEmptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Both fields start at today's date, so the first fetch sends today as both bounds.
        etFromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        etToDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        fetchSummary();
        ViewUtils.applyClickEffect(etFromDate, etToDate, btnSearch);
    }

    public void onFromDateClick(View view){
        // The picker opens on the field's current date, or on today if the field is blank or
        // cannot be parsed.
        final Calendar cldr = Calendar.getInstance();
        if (!etFromDate.getText().toString().trim().equals("")) {
            Date fd;
            try {
                fd = new SimpleDateFormat("dd/MM/yyyy").parse(etFromDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                fd = new Date();
            }
            cldr.setTime(fd);
        }
        int day = cldr.get(Calendar.DAY_OF_MONTH);
        int month = cldr.get(Calendar.MONTH);
        int year = cldr.get(Calendar.YEAR);
        DatePickerDialog picker = new DatePickerDialog(DMTWalletSummary.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date dt;
                try{
                    // DatePicker months are zero-based, hence month + 1; parsing and then
                    // formatting pads the result, so day 5 of month index 2 becomes 05/03 followed
                    // by the year.
                    dt = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                }catch (ParseException e) {
                    e.printStackTrace();
                    dt = new Date();
                }
                String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(dt);
                etFromDate.setText(formattedDate);
            }
        }, year, month, day);
        // No date later than the present moment can be picked.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    public void onToDateClick(View view){
        // Same flow as onFromDateClick, but for the end date; the two fields are never checked
        // against each other.
        final Calendar cldr = Calendar.getInstance();
        if (!etToDate.getText().toString().trim().equals("")) {
            Date fd;
            try {
                fd = new SimpleDateFormat("dd/MM/yyyy").parse(etToDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                fd = new Date();
            }
            cldr.setTime(fd);
        }
        int day = cldr.get(Calendar.DAY_OF_MONTH);
        int month = cldr.get(Calendar.MONTH);
        int year = cldr.get(Calendar.YEAR);
        DatePickerDialog picker = new DatePickerDialog(DMTWalletSummary.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date dt;
                try{
                    dt = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                }catch (ParseException e) {
                    e.printStackTrace();
                    dt = new Date();
                }
                String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(dt);
                etToDate.setText(formattedDate);
            }
        }, year, month, day);
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    /**
     * Reruns the fetch with the dates currently in the fields.
     */
    public void onSearchClick(View view){
        fetchSummary();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up button in the action bar acts like Back before the default handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
