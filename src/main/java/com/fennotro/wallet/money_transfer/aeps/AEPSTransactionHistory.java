/*
 * Shows the AEPS transaction history fetched from the server, filtered by an optional date range
 * and transaction id. loadTransactions hides the list behind a shimmer, sends the encrypted
 * filters, and onResponse turns the returned JSON array into one string map per transaction and
 * installs a fresh adapter. Each row can open AEPSTransactionHistoryDetails with its map. A
 * pending row can also ask the server to check its status, and a successful reply reloads the
 * whole list with the current filters. The two date fields are filled from pickers in the same
 * dd/MM/yyyy pattern that loadTransactions parses.
 */
package com.fennotro.wallet.money_transfer.aeps;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.RechargeStatus;
import app.common.ViewUtils;
import app.common.ResponseListener;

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
import org.json.JSONObject;

public class AEPSTransactionHistory extends AppCompatActivity implements ResponseListener {

    /**
     * Filter inputs read by loadTransactions on every query; the date fields are written by the
     * picker callbacks in dd/MM/yyyy form, and the id field is sent trimmed as typed.
     */
    public EditText transactionIdField, fromDateField, toDateField;
    public ListView transactionList;
    public Button searchButton;
    public static final int defaultIndex = 0;
    public RelativeLayout emptyView;
    /**
     * Toggled opposite to transactionList: shown while a request is in flight, hidden again in
     * onResponse.
     */
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Hides the list behind the shimmer placeholder until onResponse swaps them back, after an
     * error too.
     */
    public final void loadTransactions() {
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // Stays empty when the field is blank or its text does not parse as dd/MM/yyyy, so that
        // bound is sent as an empty value; otherwise the day-month-year text is rewritten as
        // year-month-day.
        String fd = "";
        if (!FormUtils.textViewEquals(fromDateField, "")) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = inputFormat.parse(fromDateField.getText().toString().trim());
                fd = targetFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Same conversion as the from date, done independently, so either bound can be given
        // alone.
        String td = "";
        if (!FormUtils.textViewEquals(toDateField, "")) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                date = inputFormat.parse(toDateField.getText().toString().trim());
                td = targetFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // All three keys are sent on every search, empty ones included, and each value goes
        // through AppUtils.encrypt first.
        params.put("from_date", AppUtils.encrypt(fd));
        params.put("to_date", AppUtils.encrypt(td));
        params.put("transaction_id", AppUtils.encrypt(transactionIdField.getText().toString().trim()));

        // The activity is passed as the listener, so the reply arrives in the outer onResponse
        // below.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.AEPS_TRANSACTION_HISTORY, params, this, false);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On error the previous adapter stays, and the shimmer gives way to it.
        transactionList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // Only a successful reply rebuilds the list; an error leaves the old adapter and rows in
        // place.
        if (!isError) {
            ArrayList<HashMap<String, String>> items = new ArrayList<>();

            // A missing required key or malformed JSON stops the loop, but rows parsed before the
            // failure are kept in items and still shown.
            try{
                String rrn, txnID, operatorID, amount, bank, txnDate, status, comm, surcharge, desc, operatorName, id;
                // This JSONArray shadows the ListView field only inside the try block; the
                // setAdapter call after it uses the field again.
                JSONArray transactionList = new JSONArray(response);
                for (int i = 0; i < transactionList.length(); i++) {
                    JSONObject e = transactionList.getJSONObject(i);
                    // getString throws when a key is absent, so every key read this way is
                    // required; bank_name is the one that defaults to an empty string.
                    rrn = e.getString("rrn");
                    txnID = e.getString("txn_id");
                    operatorID = e.getString("operator_id");
                    amount = e.getString("amount");
                    bank = (e.has("bank_name")) ? e.getString("bank_name") : "";
                    txnDate = e.getString("txn_date");
                    status = e.getString("status");
                    surcharge = e.getString("surcharge");
                    comm = e.getString("commission");
                    desc = e.getString("description");
                    operatorName = e.getString("operator_name");
                    id = e.getString("id");

                    // Each money value falls back to zero when it is not a valid decimal, then is
                    // rounded to two places half-up, so "12.345" becomes "12.35" and "abc" becomes
                    // "0.00".
                    BigDecimal a, c, s;
                    try {
                        a = new BigDecimal(amount);
                    } catch (Exception ex) {
                        a = BigDecimal.ZERO;
                    }
                    try {
                        c = new BigDecimal(comm);
                    } catch (Exception ex) {
                        c = BigDecimal.ZERO;
                    }
                    try {
                        s = new BigDecimal(surcharge);
                    } catch (Exception ex) {
                        s = BigDecimal.ZERO;
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("rrn", rrn);
                    map.put("txn_id", txnID);
                    map.put("operator_id", operatorID);
                    map.put("amount", a.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("bank_name", bank);
                    map.put("txn_date", txnDate);
                    map.put("status", status);
                    map.put("surcharge", s.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("commission", c.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("description", desc);
                    map.put("operator_name", operatorName);
                    map.put("id", id);

                    // Optional keys are added only when the server sent them; the adapter and the
                    // details screen use containsKey on these to decide what to show.
                    if (e.has("account_number")) {
                        map.put("account_number", e.getString("account_number"));
                    }

                    if (e.has("ifsc")) {
                        map.put("ifsc", e.getString("ifsc"));
                    }

                    if (e.has("bene_name")) {
                        map.put("bene_name", e.getString("bene_name"));
                    }

                    // The server keys aadhaar_uid and api_txn_id are stored as aadhaar_number and
                    // order_id, the names the details screen reads.
                    if (e.has("aadhaar_uid")) {
                        map.put("aadhaar_number", e.getString("aadhaar_uid"));
                    }

                    if (e.has("api_txn_id")) {
                        map.put("order_id", e.getString("api_txn_id"));
                    }

                    items.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is built on every successful reply, so a search fully replaces the
            // previous rows.
            TransactionAdapter adapter = new TransactionAdapter(this, R.layout.aeps_transaction_view, items);
            transactionList.setAdapter(adapter);
            // With zero parsed rows the ListView shows emptyView instead.
            transactionList.setEmptyView(emptyView);
        }
    }

    /**
     * Binds each transaction map to an aeps_transaction_view row and also receives the
     * check-status reply for its rows.
     */
    public class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener {

        /**
         * Context and layout used by getView to inflate rows; items is the same list handed to the
         * ArrayAdapter.
         */
        public Context context;
        public int layoutResId;
        public ArrayList<HashMap<String, String>> items;

        public TransactionAdapter(Context ctx, int layoutResourceId, ArrayList<HashMap<String, String>> transactionList) {
            super(ctx, layoutResourceId, transactionList);
            context = ctx;
            layoutResId = layoutResourceId;
            items = transactionList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is ignored, so no state
            // such as button visibility carries over between rows.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvBank= view.findViewById(R.id.tvBankName);
            TextView tvOperator= view.findViewById(R.id.tvOperator);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
            TextView tvDate = view.findViewById(R.id.tvDate);
            Button btnCheckStatus = view.findViewById(R.id.btnCheckStatus);
            // Hidden by default; only the pending branch below shows it.
            btnCheckStatus.setVisibility(View.GONE);

            final HashMap<String, String> item = items.get(position);
            String bank = item.get("bank_name");
            String operatorName = item.get("operator_name");
            String status = item.get("status");
            String amt = item.get("amount");
            String txnID = item.get("txn_id");
            String txnDate = item.get("txn_date");
            final String id = item.get("id");

            // The amount was already fixed to two decimal places when the map was built.
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + amt);

            // Status is matched against the RechargeStatus string values; any other value leaves
            // tvStatus with its layout text and colour and the button hidden.
            if (status.equals(RechargeStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(RechargeStatus.FAILED.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(RechargeStatus.PENDING.toString())) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
                btnCheckStatus.setVisibility(View.VISIBLE);
            }

            // When an account number is present it replaces the bank name, shown as "A/c No. "
            // followed by the number.
            if (item.containsKey("account_number")) {
                String accountNumber = item.get("account_number");
                FormUtils.appendAndSetText(FormUtils.newBuilderWith("A/c No. "), accountNumber, tvBank);
            } else {
                tvBank.setText(bank);
            }

            tvOperator.setText(operatorName);
            tvTransactionID.setText("Tx. ID " + txnID);

            // If txn_date does not parse, the current time is shown. parse reads from the start of
            // the string, so a trailing time part after yyyy-MM-dd is ignored.
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = format.parse(txnDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy");
            String dt = outFormat.format(date);

            tvDate.setText(dt);

            // Sends this row's id, encrypted, to the check-status endpoint; the adapter itself
            // gets the reply.
            btnCheckStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", AppUtils.encrypt(id));

                    ApiRequest apiRequest = new ApiRequest(context, AEPSTransactionHistory.this, ApiEndpoints.AEPS_CHECK_STATUS, params, TransactionAdapter.this, true);
                    apiRequest.send();
                }
            });

            // Tapping anywhere on the row opens the details screen, passing the row's map as the
            // serializable extra "Transaction".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AEPSTransactionHistoryDetails.class);
                    intent.putExtra("Transaction", item);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view, btnCheckStatus);

            return view;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            // Errors are ignored here. A reply missing status or message throws, so no toast is
            // shown and no reload happens.
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(context, MessageType.INFO, message);
                    // Reloads through the outer activity, which reuses whatever filters are
                    // currently typed in.
                    loadTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before loadTransactions runs, because it reads the fields and
        // toggles the list and shimmer.
        setContentView(R.layout.activity_a_e_p_s_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateField = findViewById(R.id.txtFromDate);
        toDateField = findViewById(R.id.txtToDate);
        transactionIdField = findViewById(R.id.txtTransactionID);
        transactionList = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // The first load runs as soon as the screen is created.
        loadTransactions();

        ViewUtils.applyClickEffect(searchButton, fromDateField, toDateField);
    }

    /**
     * Opens a picker set to the date already in the field, or today when the field is blank.
     */
    public void onFromDateClick(View view) {
        Date date;
        Calendar calendar = Calendar.getInstance();

        // If the text fails to parse, the date comes from FormUtils.parseErrorDate instead.
        if (!FormUtils.textViewEquals(fromDateField, "")) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                date = inputFormat.parse(fromDateField.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        DatePickerDialog fromDatePicker = new DatePickerDialog(AEPSTransactionHistory.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int date) {
                Date dt;
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    // The picker's month is zero-based, so it is incremented before being parsed
                    // back; for example month 0 becomes "1".
                    dt = inputFormat.parse(date + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    dt = FormUtils.parseErrorDate(e);
                }
                // Written back with dd/MM/yyyy, the pattern that loadTransactions and this method
                // both parse.
                String dob = FormUtils.formatDate("dd/MM/yyyy", dt);
                fromDateField.setText(dob);
            }
        }, year, month, day);

        FormUtils.showDatePickerMaxToday(fromDatePicker.getDatePicker(), fromDatePicker);
    }

    /**
     * Reruns the query with the current field values; the new result replaces the list.
     */
    public void onSearchClick(View view) {
        loadTransactions();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Mirrors onFromDateClick for the upper bound. Nothing here checks that it falls after the
     * from date.
     */
    public void onToDateClick(View view) {
        Date date;
        Calendar calendar = Calendar.getInstance();

        if (!FormUtils.textViewEquals(toDateField, "")) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            try {
                date = inputFormat.parse(toDateField.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        DatePickerDialog toDatePicker = new DatePickerDialog(AEPSTransactionHistory.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int date) {
                Date dt;
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    dt = inputFormat.parse(date + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    dt = FormUtils.parseErrorDate(e);
                }
                String dob = FormUtils.formatDate("dd/MM/yyyy", dt);
                toDateField.setText(dob);
            }
        }, year, month, day);

        FormUtils.showDatePickerMaxToday(toDatePicker.getDatePicker(), toDatePicker);
    }
}
