/*
 * Lists the user's DMT transactions, filtered by an optional date range and transaction id, and
 * opens a detail screen for a tapped row. loadTransactions runs once from onCreate and again on
 * each search. It hides the list behind a shimmer placeholder, converts the dd/MM/yyyy fields to
 * yyyy-MM-dd, and posts them. onResponse restores the list and turns the JSON array into one
 * string map per transaction for TransactionAdapter. The adapter draws each row and hands that
 * row's map to DMTTransactionHistoryDetails; the two date handlers open pickers that write back in
 * dd/MM/yyyy.
 */
package com.fennotro.wallet.money_transfer.dmt;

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

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.RechargeStatus;
import app.common.ResponseListener;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTTransactionHistory extends AppCompatActivity implements ResponseListener {

    public EditText fromDateInput, toDateInput, transactionIdInput;
    public Button searchButton;
    public ListView transactionList;
    public RelativeLayout emptyView;
    /**
     * A placeholder shown while a request is in flight; loadTransactions and onResponse toggle it
     * against transactionList.
     */
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transactionIdInput = findViewById(R.id.txtTransactionID);
        transactionList = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // The first load runs before the user has typed anything, so the request carries empty
        // dates and an empty id.
        loadTransactions();

        ViewUtils.applyClickEffect(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Opens a picker set to the date already in the field, or to today when the field is empty.
     * For example, a field holding day 5 of March seeds month index 2 and day 5.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();

        if (!FormUtils.textViewEquals(fromDateInput, "")) {
            Date date = null;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                // When the text does not parse, the date used to seed the picker comes from
                // FormUtils.parseErrorDate.
                date = FormUtils.parseErrorDate(e);
            }

            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Date date = null;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }

                String dateString = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(dateString);
            }
        }, year, month, day);

        // Display goes through FormUtils, which receives both the picker and its dialog.
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same flow as onFromDateClick, except that it reads and writes toDateInput.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();

        if (!FormUtils.textViewEquals(toDateInput, "")) {
            Date date = null;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }

            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Date date = null;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }

                String dateString = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(dateString);
            }
        }, year, month, day);

        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Runs the query again with whatever the three filter fields now hold.
     */
    public void onSearchClick(View view) {
        loadTransactions();
    }

    /**
     * The shimmer stays visible until onResponse runs, which swaps it back whether or not the
     * reply is an error.
     */
    public final void loadTransactions() {
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> postData = new HashMap<String, String>();

        // Dates are entered as dd/MM/yyyy and sent as yyyy-MM-dd
        String fromDate = "";
        if (!FormUtils.textViewEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!FormUtils.textViewEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // All three filters are always sent, even when empty, and each value is passed through
        // AppUtils.encrypt.
        postData.put("from_date", AppUtils.encrypt(fromDate));
        postData.put("to_date", AppUtils.encrypt(toDate));
        postData.put("transaction_id", AppUtils.encrypt(transactionIdInput.getText().toString().trim()));

        // The reply comes back to this activity's onResponse.
        new ApiRequest(this, this, ApiUrls.DMT_TRANSACTION_HISTORY, postData, this, false).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds one row per transaction map; the same maps are later passed whole to the detail
     * screen.
     */
    public class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> data;

        public TransactionAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView amount = listItem.findViewById(R.id.tvAmount);
            TextView status = listItem.findViewById(R.id.tvStatus);
            TextView sender = listItem.findViewById(R.id.tvSender);
            TextView receiver = listItem.findViewById(R.id.tvReceiver);
            TextView transactionID = listItem.findViewById(R.id.tvTransactionID);
            TextView date = listItem.findViewById(R.id.tvDate);
            TextView operator = listItem.findViewById(R.id.tvOperator);

            HashMap<String, String> transactionHistory = data.get(position);

            // The row shows banking_name as the receiver. The map's "name" key is not used here,
            // but it reaches the details screen.
            String a = transactionHistory.get("amount");
            String s = transactionHistory.get("status");
            String tSender = transactionHistory.get("sender");
            String receiverName = transactionHistory.get("banking_name");
            String t = transactionHistory.get("txn_id");
            String d = transactionHistory.get("created_at");
            String operatorName = transactionHistory.get("operator_name");

            amount.setText(a);
            operator.setText(operatorName);
            // Status text and colour are chosen by comparing the value against the RechargeStatus
            // names. A value matching none of them leaves the layout's default text and colour.
            if (s.equals(RechargeStatus.SUCCESS.toString())) {
                status.setTextColor(context.getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (s.equals(RechargeStatus.FAILED.toString())) {
                status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (s.equals(RechargeStatus.PENDING.toString())) {
                status.setTextColor(context.getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (s.equals(RechargeStatus.REFUND.toString())) {
                status.setTextColor(context.getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (s.equals(RechargeStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }
            sender.setText(tSender);
            receiver.setText(receiverName);
            // The transaction id is shown with a "Tx. ID " prefix.
            transactionID.setText("Tx. ID " + t);

            // If created_at does not parse, the row falls back to the current time set here.
            Date transactionDate = new Date();
            try {
                transactionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The server time is 24-hour yyyy-MM-dd HH:mm:ss, and the row shows 12-hour time with
            // a marker, so 14:30:00 is displayed as 02:30:00 PM.
            date.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(transactionDate));

            // Tapping a row passes its whole map as a serializable extra. The details screen reads
            // it back with getSerializableExtra.
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DMTTransactionHistoryDetails.class);
                    intent.putExtra("Transaction", transactionHistory);
                    startActivity(intent);
                }
            });
            ViewUtils.applyClickEffect(listItem);

            return listItem;
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error response the shimmer gives way to the list as it was.
        transactionList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // Only a successful reply rebuilds the list; the keys copied below are the ones the
        // adapter and the detail screen read.
        if (!isError) {
            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            try {
                // A reply that is not a JSON array, or a row missing any of the fourteen keys,
                // throws into the catch. Rows added before that point are still shown.
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String sender = jsonObject.getString("sender");
                    String accountNumber = jsonObject.getString("account_number");
                    String amount = jsonObject.getString("amount");
                    String gst = jsonObject.getString("gst");
                    String status = jsonObject.getString("status");
                    String referenceNumber = jsonObject.getString("ref_no");
                    String transactionID = jsonObject.getString("txn_id");
                    String description = jsonObject.getString("description");
                    String bankingName = jsonObject.getString("banking_name");
                    String transactionDate = jsonObject.getString("created_at");
                    String operatorName = jsonObject.getString("operator_name");
                    String ccf = jsonObject.getString("ccf");
                    String tds = jsonObject.getString("tds");
                    String name = jsonObject.getString("name");

                    HashMap<String, String> hmData = new HashMap<String, String>();
                    hmData.put("sender", sender);
                    hmData.put("account_number", accountNumber);
                    hmData.put("amount", amount);
                    hmData.put("ccf", ccf);
                    hmData.put("gst", gst);
                    hmData.put("tds", tds);
                    hmData.put("status", status);
                    hmData.put("ref_no", referenceNumber);
                    hmData.put("txn_id", transactionID);
                    hmData.put("description", description);
                    hmData.put("banking_name", bankingName);
                    hmData.put("created_at", transactionDate);
                    hmData.put("name", name);
                    hmData.put("operator_name", operatorName);
                    data.add(hmData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // setEmptyView makes emptyView appear in place of the list whenever data is empty, for
            // example when the reply is [] or the first row fails to parse.
            TransactionAdapter adapter = new TransactionAdapter(this, R.layout.dmt_transaction_view, data);
            transactionList.setAdapter(adapter);
            transactionList.setEmptyView(emptyView);
        }
    }
}
