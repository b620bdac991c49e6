/*
 * Shows a searchable history of fund requests. onCreate binds the views, hides the list behind a
 * shimmer placeholder and sends an unfiltered request to the fund request summary endpoint.
 * onSearchClick sends the same endpoint again with a date range and a transaction number. Every
 * response arrives at onResponse, which turns the JSON array into FundRequest2 rows and binds them
 * through FundRequestAdapter. The two date fields hold dd/MM/yyyy text: the pickers write it, it
 * seeds the picker when reopened, and onSearchClick reads it back and converts it to yyyy-MM-dd.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.DepositStatus;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.ui.text.FormUtils;
import app.listeners.report.FundRequestSummaryItemListener;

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

/**
 * The activity is its own ResponseListener, so each ApiRequest it creates hands its result back to
 * onResponse on this instance.
 */
public class FundRequestSummary extends AppCompatActivity implements ResponseListener {

    /**
     * These views are looked up in onCreate and stay null until then, so onResponse and the click
     * handlers depend on onCreate having run first.
     */
    public EditText fromDateInput, toDateInput, transactionNumberInput;
    public Button searchButton;
    public ListView fundRequestList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Each field is read with getString, so a row that lacks any of the keys read here throws
     * JSONException. That ends the loop, and only the rows built before it reach the adapter.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        // The rows are built only when isError is false; when it is true the shimmer gives way to
        // the list as it was.
        fundRequestList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            ArrayList<FundRequest2> fundRequests = new ArrayList<>();
            try {
                // The body must be a top-level JSON array; otherwise the JSONException skips the
                // loop and an empty adapter is set, which shows emptyView.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String transactionId = object.getString("utr_number");
                    String amount = object.getString("amount");
                    String fromBank = object.getString("from_bank");
                    String toBank = object.getString("to_bank");
                    String requestStatus = object.getString("status");

                    // Stays empty when request_date does not match yyyy-MM-dd HH:mm:ss, because
                    // the ParseException is only logged.
                    String requestDate = "";
                    // A JSON null read through getString comes back as the text "null". Only
                    // from_bank is blanked here, so to_bank and remark keep that text.
                    if(fromBank.equals("null")){
                        fromBank="";
                    }
                    String requestedDate = object.getString("request_date");
                    try {
                        // Converts the 24-hour server time to a 12-hour display with an AM/PM
                        // marker, so hour 14 is shown as 02 with PM.
                        requestDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestedDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Any amount that BigDecimal cannot parse, including the text "null", falls
                    // back to zero and is shown as "0".
                    BigDecimal amountBigDecimal;
                    try {
                        amountBigDecimal = new BigDecimal(amount);
                    } catch (Exception e) {
                        amountBigDecimal = BigDecimal.ZERO;
                    }

                    // A non-numeric payment_mode leaves paymentmode at 0. No case matches 0, so
                    // fundRequestMode stays empty.
                    String payment_modeCheck = object.getString("payment_mode");
                    int paymentmode = 0;
                    String fundRequestMode = "";
                    try {
                        paymentmode = Integer.parseInt(payment_modeCheck);
                    } catch (Exception ignored) {}

                    // Numeric payment mode codes sent by the server
                    switch (paymentmode) {
                        case 1:
                            fundRequestMode = getResources().getString(R.string.cash);
                            break;
                        case 3:
                            fundRequestMode = getResources().getString(R.string.neft);
                            break;
                        case 4:
                            fundRequestMode = getResources().getString(R.string.rtgs);
                            break;
                        case 5:
                            fundRequestMode = getResources().getString(R.string.imps);
                            break;
                        case 6:
                            fundRequestMode = getResources().getString(R.string.upi);
                            break;
                        case 2:
                            fundRequestMode = getResources().getString(R.string.cheque);
                            break;
                        case 8:
                            fundRequestMode = getResources().getString(R.string.upi_app_payment);
                            break;
                        case 11:
                            fundRequestMode = getResources().getString(R.string.qr);
                            break;
                        case 12:
                            fundRequestMode = getResources().getString(R.string.payment_gateway);
                            break;
                        // This is the only negative code handled; 0 and any value not listed leave
                        // the mode as an empty string.
                        case -1:
                            fundRequestMode = getResources().getString(R.string.fund_transfer);
                            break;
                        case 9:
                            fundRequestMode = getResources().getString(R.string.collect_pay_request);
                            break;
                        case 7:
                            fundRequestMode = getResources().getString(R.string.third_party_app);
                            break;
                        case 10:
                            fundRequestMode = getResources().getString(R.string.upi_payment);
                            break;

                    }


                    // Unlike the request date, process_date is parsed only when it is not the text
                    // "null"; in that case, or when parsing fails, the display value stays empty.
                    String processDate = "";
                    String processedDate = object.getString("process_date");
                    if (!processedDate.equals("null")) {
                        try {
                            processDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(processedDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    String remark = object.getString("remark");

                    // payment_date is date-only, so the display has no time part; a value that
                    // does not parse, such as "null", leaves it empty.
                    String paymentDate = "";
                    String paymentedDate = object.getString("payment_date");
                    try {
                        paymentDate = new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(paymentedDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // stripTrailingZeros turns "1500.00" into 15E+2 and "12.50" into 12.5.
                    // toPlainString then prints "1500" and "12.5" instead of exponent notation.
                    FundRequest2 request = new FundRequest2(transactionId, amountBigDecimal.stripTrailingZeros().toPlainString(), fromBank, toBank, requestStatus, requestDate,fundRequestMode,processDate,remark,paymentDate);
                    fundRequests.add(request);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter is built even when no rows were parsed, so the list falls back to
            // emptyView. Each successful response replaces the previous adapter and its rows.
            FundRequestAdapter adapter = new FundRequestAdapter(this, R.layout.list_item_fund_request, fundRequests);
            fundRequestList.setAdapter(adapter);
            fundRequestList.setEmptyView(emptyView);
            // The row click handler gets this activity, so it is created again on every successful
            // response.
            fundRequestList.setOnItemClickListener(new FundRequestSummaryItemListener(this));
        }
    }

    /**
     * The views are bound before the first request is sent because onResponse touches
     * fundRequestList and shimmerLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request_summary);

        // Relies on the theme supplying a support action bar; getSupportActionBar would otherwise
        // return null here.
        getSupportActionBar().setTitle(R.string.payment_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        fundRequestList = findViewById(R.id.lvFundRequest);
        transactionNumberInput = findViewById(R.id.txtTransactionNumber);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The first request sends an empty map: there are no from_date, to_date or txn_id keys at
        // all, unlike a search, which always sends all three.
        HashMap<String, String> data = new HashMap<>();

        // The shimmer stays visible until onResponse swaps it back for the list, whether or not
        // the response is an error.
        fundRequestList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The activity is passed as context and as listener. The initial load passes false as the
        // last argument, while onSearchClick passes true.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.FUND_REQUEST_SUMMARY, data, this, false);
        apiRequest.send();

        ViewUtils.applyClickEffect(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Opens a date picker seeded from the current field text, or from today when the field is
     * empty. Text that fails to parse is replaced by FormUtils.parseErrorDate.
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

        // The listener's parameters shadow the outer year, month and day, so the values it uses
        // are the ones the user picked.
        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Date selectedDate;
                try {
                    // DatePicker months are zero-based, so a picked month of 0 with day 7 builds
                    // "7/1/<year>". That parses and is re-formatted to the padded "07/01/<year>".
                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    selectedDate = FormUtils.parseErrorDate(e);
                }
                String date1 = FormUtils.formatDate("dd/MM/yyyy", selectedDate);
                fromDateInput.setText(date1);
            }
        }, year, month, day);

        // The dialog is handed to FormUtils.showDatePickerMaxToday together with its DatePicker
        // rather than being shown directly.
        FormUtils.showDatePickerMaxToday(picker.getDatePicker(), picker);
    }

    /**
     * Mirrors onFromDateClick but reads and writes toDateInput, so the two fields are never
     * validated against each other here.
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

        DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Date selectedDate;
                try {
                    selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    selectedDate = FormUtils.parseErrorDate(e);
                }
                String date1 = FormUtils.formatDate("dd/MM/yyyy", selectedDate);
                toDateInput.setText(date1);
            }
        }, year, month, day);

        FormUtils.showDatePickerMaxToday(picker.getDatePicker(), picker);
    }

    /**
     * Both dates are reordered from dd/MM/yyyy to yyyy-MM-dd. An empty or unparseable field sends
     * an encrypted empty string. The current list stays on screen while this runs, because no
     * shimmer is shown.
     */
    public void onSearchClick(View view) {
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
        // The transaction number is trimmed and sent even when blank, so all three keys are always
        // present in a search.
        data.put("txn_id", AppUtils.encrypt(transactionNumberInput.getText().toString().trim()));
        ApiRequest apiRequest = new ApiRequest(this, this, ApiEndpoints.FUND_REQUEST_SUMMARY, data, this, true);
        apiRequest.send();
    }

    /**
     * Renders FundRequest2 rows. It keeps its own reference to the same list given to ArrayAdapter
     * and reads it by position.
     */
    public class FundRequestAdapter extends ArrayAdapter<FundRequest2> {
        public Context context;
        public int layoutResId;
        public ArrayList<FundRequest2> fundRequests;

        public FundRequestAdapter(@NonNull Context context, int resource, ArrayList<FundRequest2> fundRequests) {
            super(context, resource, fundRequests);
            this.context = context;
            this.layoutResId = resource;
            this.fundRequests = fundRequests;
        }

        /**
         * A fresh row is inflated on every call, so no state carries over between positions.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View listItem = inflater.inflate(layoutResId, null);

            TextView amount = listItem.findViewById(R.id.tvAmount);
            TextView transactionNumber = listItem.findViewById(R.id.tvTransactionNumber);
            TextView fromBank = listItem.findViewById(R.id.tvFromBank);
            TextView toBank = listItem.findViewById(R.id.tvToBank);
            TextView status = listItem.findViewById(R.id.tvStatus);
            TextView requestDate = listItem.findViewById(R.id.tvRequestDate);

            FundRequest2 fundRequest = fundRequests.get(position);
            // The amount is already stripped of trailing zeros by onResponse, so "1500.00" shows
            // as "₹ 1500".
            amount.setText("₹ " + fundRequest.amount);

            // FormUtils.appendAndSetText gets the "Tx. No. " prefix and the UTR number, and sets
            // the result on the transaction number view.
            FormUtils.appendAndSetText(new StringBuilder("Tx. No. "), fundRequest.utrNumber, transactionNumber);

            fromBank.setText(fundRequest.fromBank);
            toBank.setText(fundRequest.toBank);
            requestDate.setText(fundRequest.requestDate);

            // The status is matched against the toString of four DepositStatus constants. A value
            // matching none of them leaves the status view as the layout inflated it.
            if (fundRequest.status.equals(DepositStatus.APPROVED.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.approved);
            } else if (fundRequest.status.equals(DepositStatus.REJECTED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.rejected);
            } else if (fundRequest.status.equals(DepositStatus.PROCESSING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.processing);
            } else if (fundRequest.status.equals(DepositStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            }

            return listItem;
        }
    }

    /**
     * Holds one row of display-ready strings: the dates are already reformatted and the amount
     * already stripped. As an inner class, each instance is tied to the activity.
     */
    public class FundRequest2 {
        public String utrNumber, amount, fromBank, toBank, status, requestDate, paymentMode, processDate, remark, paymentDate;

        public FundRequest2(String utrNumber, String amount, String fromBank, String toBank, String status, String requestDate, String paymentMode, String processDate, String remark, String paymentDate) {
            this.utrNumber = utrNumber;
            this.amount = amount;
            this.fromBank = fromBank;
            this.toBank = toBank;
            this.status = status;
            this.requestDate = requestDate;
            this.paymentMode = paymentMode;
            this.processDate = processDate;
            this.remark = remark;
            this.paymentDate = paymentDate;
        }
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
