/*
 * Lists member credit and debit transfers for a date range. onCreate fills both date fields with
 * today and calls fetchReport straight away, so the first load covers today only. onSearchClick
 * repeats fetchReport with whatever dates are set. onResponse maps each JSON object to a HashMap
 * of display strings, and MemberCreditAdapter renders those maps. Tapping a row opens
 * MemberCreditDebitDetails with that row's map as an extra.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.ui.text.FormUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own ResponseListener, so fetchReport's requests return to onResponse here.
 */
public class MemberCreditDebit extends AppCompatActivity implements ResponseListener {

    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public ListView reportList;
    public RelativeLayout emptyView;

    public ShimmerFrameLayout shimmerLayout;

    /**
     * Unlike the fund request screen, this catches every Exception. A missing key or a non-object
     * element ends parsing, and the rows built before it are still shown.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        // The rows are built only when isError is false; when it is true the shimmer gives way to
        // the list as it was.
        reportList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if(!isError) {
            ArrayList<HashMap<String, String>> reports = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Every key is read with getString, so a JSON null arrives as the text "null"
                    // and is kept as is, except where parsing replaces it.
                    String date = object.getString("transfer_date");
                    String amount = object.getString("amount");
                    String code = object.getString("status");
                    String remark = object.getString("narration");
                    String member_name = object.getString("downline_customer");
                    String memberID = object.getString("customer_display_id");

                    // Stays empty when transfer_date does not match yyyy-MM-dd HH:mm:ss; a 24-hour
                    // value such as hour 14 shows as 02 PM.
                    String reportDate = "";
                    try {
                        reportDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // An unparseable amount becomes zero. After stripping, "250.00" displays as
                    // "250".
                    BigDecimal amountBigDecimal;
                    try {
                        amountBigDecimal = new BigDecimal(amount);
                    } catch (Exception e) {
                        amountBigDecimal = BigDecimal.ZERO;
                    }

                    // These keys are shared with the adapter and the details screen. member_id and
                    // remark are not shown in the row but travel with the intent extra.
                    HashMap<String, String> hash = new HashMap<>();
                    hash.put("member_name", member_name);
                    hash.put("date", reportDate);
                    hash.put("amount", amountBigDecimal.stripTrailingZeros().toPlainString());
                    hash.put("member_id", memberID);
                    hash.put("remark", remark);
                    hash.put("status", code);

                    reports.add(hash);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A new adapter replaces the previous one on each successful response, with emptyView
            // shown when the list is empty.
            MemberCreditAdapter adapter = new MemberCreditAdapter(this, R.layout.member_cr_dr_view, reports);
            reportList.setAdapter(adapter);
            reportList.setEmptyView(emptyView);
        }
    }

    /**
     * Renders report maps. It keeps the same list reference passed to ArrayAdapter and looks rows
     * up by position.
     */
    public class MemberCreditAdapter extends ArrayAdapter<HashMap<String, String>> {
        public Context context;
        public ArrayList<HashMap<String, String>> reports;
        public int layoutResId;

        public MemberCreditAdapter(@NonNull Context context, int resource, ArrayList<HashMap<String, String>> reports) {
            super(context, resource, reports);
            this.context = context;
            this.reports = reports;
            this.layoutResId = resource;
        }

        /**
         * A new row view is inflated on every call, and its click listener is attached here rather
         * than on the ListView.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View listItem = inflater.inflate(layoutResId, null);

            TextView member_name = listItem.findViewById(R.id.tvMemberName);
            TextView amount = listItem.findViewById(R.id.tvAmount);
            TextView date = listItem.findViewById(R.id.tvDate);
            TextView tvStatus = listItem.findViewById(R.id.tvStatus);

            HashMap<String, String> get = reports.get(position);
            member_name.setText(get.get("member_name"));
            date.setText(get.get("date"));
            amount.setText(getResources().getString(R.string.rupee) + " " + get.get("amount"));

            // Only the exact text "1" counts as a credit; any other status value, including "0" or
            // "null", is shown as a debit in red.
            if (get.get("status").equals("1")) {
                tvStatus.setText(R.string.credit);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else {
                tvStatus.setText(R.string.debit);
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            }

            // The listener captures this row's map. HashMap is Serializable, so the whole map is
            // passed as the "Details" extra.
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MemberCreditDebitDetails.class);
                    intent.putExtra("Details", get);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(listItem);
            return listItem;
        }
    }

    /**
     * The views must be bound before fetchReport runs, since it reads the date fields and
     * onResponse touches the list and shimmer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit);

        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Both fields start as today's date, so the initial request is limited to a single day
        // instead of being unfiltered.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);

        // The list stays hidden behind the shimmer until onResponse swaps them.
        reportList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        fetchReport(false);
    }

    /**
     * Same picker flow as the to-date handler. The field's text seeds the dialog, and an empty
     * field falls back to today.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textViewEquals(fromDateInput, "")) {
            Date fromDate;
            try {
                fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                fromDate = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(fromDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(MemberCreditDebit.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Date selectedDate;
                try {
                    // The zero-based picker month is shifted by one, so month 11 with day 3 builds
                    // "3/12/<year>".
                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    selectedDate = FormUtils.parseErrorDate(e);
                }
                String date = FormUtils.formatDate("dd/MM/yyyy", selectedDate);
                fromDateInput.setText(date);
            }
        }, year, month, day);
        FormUtils.showDatePickerMaxToday(picker.getDatePicker(), picker);
    }

    /**
     * Reads and writes toDateInput only; no check keeps the to-date after the from-date here.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textViewEquals(toDateInput, "")) {
            Date toDate;
            try {
                toDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                toDate = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(toDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(MemberCreditDebit.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Date selectedDate;
                try {
                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    selectedDate = FormUtils.parseErrorDate(e);
                }
                String date = FormUtils.formatDate("dd/MM/yyyy", selectedDate);
                toDateInput.setText(date);
            }
        }, year, month, day);
        FormUtils.showDatePickerMaxToday(picker.getDatePicker(), picker);
    }

    /**
     * Search passes true where the initial load in onCreate passes false; the value goes straight
     * to ApiRequest.
     */
    public void onSearchClick(View view) {
        fetchReport(true);
    }

    /**
     * Converts each non-empty dd/MM/yyyy field to yyyy-MM-dd. An empty field, or text that fails
     * to parse, is sent as an encrypted empty string, so both keys are always present.
     */
    public final void fetchReport(Boolean isSearchClick) {
        HashMap<String, String> data = new HashMap<>();
        String from_date = "", to_date = "";
        if (!FormUtils.textViewEquals(fromDateInput, "")) {
            try {
                Date d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!FormUtils.textViewEquals(toDateInput, "")) {
            try {
                Date d = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        data.put("from_date", AppUtils.encrypt(from_date));
        data.put("to_date", AppUtils.encrypt(to_date));

        // The activity serves as context and as listener, and isSearchClick is forwarded unchanged
        // as the last argument.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.MEMBER_CREDIT_DEBIT, data, this, isSearchClick);
        apiRequest.send();
    }

    /**
     * The up arrow in the action bar behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
