/*
 * Shows one member's recharge transactions for a date range. onCreate fills both date fields with
 * today, reads the member record passed under "Details", uses it for the title and starts a first
 * fetch behind a shimmer placeholder. fetchHistory turns the two dd/MM/yyyy fields into
 * yyyy-MM-dd, passes them with the member id through AppUtils.encrypt and sends the request.
 * onResponse turns the returned JSON array into RechargeTransaction rows for
 * TransactionListAdapter. The date-click handlers open pickers that start from the field's current
 * text and write the chosen day back, and a search click fetches again with the request's loader
 * flag set.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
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
import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.DetailRecord;
import app.common.RechargeTransaction;
import app.common.ResponseListener;
import app.common.TransactionListAdapter;
import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberTransactionHistoryDetails extends AppCompatActivity implements ResponseListener {

    public EditText fromDateInput;
    public EditText toDateInput;
    public ListView reportList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * The id sent to the server. It stays empty when the intent has no "Details" extra, and in
     * that case onCreate starts no fetch.
     */
    public String memberId = "";

    @Override
    public void onResponse(String encryptedOrEmptyResponse, boolean isError) {
        // A reply hides the shimmer and fills the list; a failed request only hides the shimmer.
        reportList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<RechargeTransaction> history = new ArrayList<>();
            try {
                // Parsing stops at the first entry that lacks a key, and rows already added are
                // still shown. Only JSONException is caught here, because the amount and date
                // conversions below handle their own failures.
                JSONArray jArray = new JSONArray(encryptedOrEmptyResponse);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);

                    String operatorID = json_data.getString("operator_id");
                    String operatorName = json_data.getString("operator_name");
                    String number = json_data.getString("number");
                    String status = json_data.getString("status");
                    String rechargeAmount = json_data.getString("recharge_amount");
                    BigDecimal bAmount;
                    try {
                        bAmount = new BigDecimal(rechargeAmount);
                    } catch (Exception e) {
                        bAmount = BigDecimal.ZERO;
                    }
                    // An unreadable amount becomes 0. Trailing zeros are dropped, and
                    // toPlainString avoids exponent form, so "100.00" shows as "100" rather than
                    // "1E+2", and "10.50" as "10.5".
                    rechargeAmount = bAmount.stripTrailingZeros().toPlainString();
                    String txnID = json_data.getString("txn_id");
                    String rechargeDate = json_data.getString("recharge_date");
                    // The stored value is read as 24-hour time and shown on a 12-hour clock with
                    // an AM/PM marker, so 14:05:09 becomes 02:05:09 PM. If parsing fails, this
                    // initial value, the current time, is shown instead.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    rechargeDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                    String operatorReference = json_data.getString("operator_reference");
                    String circleID = json_data.getString("circle_id");
                    String circleName = json_data.getString("circle_name");
                    String service = json_data.getString("service");
                    String apiMessage = json_data.getString("api_message");
                    String icon = json_data.getString("icon");

                    history.add(new RechargeTransaction(operatorID, operatorName, number, status, rechargeAmount, txnID, rechargeDate, operatorReference, circleID, circleName, service, apiMessage, icon));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TransactionListAdapter transactionListAdapter = new TransactionListAdapter(this, R.layout.list_item_transaction, history, true);
            reportList.setAdapter(transactionListAdapter);
            // The empty view is attached after the adapter, so an empty or unparsable reply shows
            // it.
            reportList.setEmptyView(emptyView);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history_details);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        Button btnSearch = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Both fields start at today in the same dd/MM/yyyy form that fetchHistory and the pickers
        // parse, so the first fetch asks for today as both ends of the range.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        Intent intent = getIntent();
        if(intent.hasExtra("Details")){
            DetailRecord record = (DetailRecord) intent.getSerializableExtra("Details");
            // The title shows the record's second and third values followed by the fourth in
            // brackets, and the first value becomes the member id.
            getSupportActionBar().setTitle(record.secondValue + " " + record.thirdValue + " (" + record.fourthValue + ")");
            memberId = record.firstValue;
            // The shimmer replaces the list until onResponse runs. The first fetch passes false
            // because the shimmer already shows progress.
            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            fetchHistory(false);
        }

    }

    /**
     * Builds the request from the current field text. Each non-blank field is reparsed from
     * dd/MM/yyyy and reformatted as yyyy-MM-dd, so "07/03/<year>" becomes "<year>-03-07". A blank
     * or unparsable field is sent as an empty string. A successful reply replaces the list.
     */
    public final void fetchHistory(Boolean showLoader) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", AppUtils.encrypt(memberId));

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
        params.put("from_date", AppUtils.encrypt(fromDate));
        params.put("to_date", AppUtils.encrypt(toDate));

        // showLoader goes to the request unchanged, and the reply comes back through onResponse.
        new ApiRequest(MemberTransactionHistoryDetails.this, MemberTransactionHistoryDetails.this, ApiUrls.MEMBER_HISTORY, params, this, showLoader).send();

    }

    public void onSearchClick(View v) {
        // A manual search sets the loader flag, since the shimmer is used only for the first load.
        fetchHistory(true);
    }

    public void onFromDateClick(View v) {
        Calendar c = Calendar.getInstance();
        // The picker opens on the date in the field, or on today when the field is blank. A field
        // that cannot be parsed uses whatever date FormUtils.parseErrorDate returns.
        if (!FormUtils.textViewEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            c.setTime(date);
        }
        int mYear = c.get(Calendar.YEAR);
        // Calendar months are zero-based, which is the form DatePickerDialog takes.
        int mMonth = c.get(Calendar.MONTH);

        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is zero-based, hence the +1. An unpadded string such as
                    // "5/3/<year>" still parses and is reformatted as "05/03/<year>".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String d = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(d);
            }
        }, mYear, mMonth, mDay);
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes the to-date field.
     */
    public void onToDateClick(View v) {
        Calendar c = Calendar.getInstance();
        if (!FormUtils.textViewEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            c.setTime(date);
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);

        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String d = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(d);
            }
        }, mYear, mMonth, mDay);
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up button behaves like Back, so it returns to the member list that started this
        // screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
