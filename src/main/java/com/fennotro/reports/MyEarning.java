/*
 * Builds an earnings report of recharges, each with its amount and commission, plus totals.
 * onCreate binds the views, shows a shimmer placeholder and requests the report for
 * AppUtils.customerId. The search button sends the same request again with an optional number and
 * date range taken from the three inputs. Both requests return to onResponse, which parses a JSON
 * array into EarningItem rows, sums amounts and commissions with BigDecimal and installs a new
 * EarningAdapter. The two date fields hold dd/MM/yyyy text set through date picker dialogs and are
 * converted to yyyy-MM-dd only when the search is sent.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.listeners.report.MyEarningItemListener;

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

public class MyEarning extends AppCompatActivity implements ResponseListener {

    /**
     * View references bound in onCreate; every handler below assumes onCreate has already run.
     */
    public EditText fromDateInput, toDateInput, numberInput;
    public Button searchButton;
    public ListView earningList;
    public TextView totalCommissionText, totalAmountText;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * One report row, held entirely as display strings: amount, commission and dateTime are
     * already formatted by onResponse before the row is built.
     */
    public static class EarningItem {
        public String number, amount, operatorId, transactionId, commission, operatorName, service, dateTime, customerName, operatorIcon;

        public EarningItem(String number, String amount, String operatorId, String transactionId, String commission, String operatorName, String service, String dateTime, String customerName, String operatorIcon) {
            this.number = number;
            this.amount = amount;
            this.operatorId = operatorId;
            this.transactionId = transactionId;
            this.commission = commission;
            this.operatorName = operatorName;
            this.service = service;
            this.dateTime = dateTime;
            this.customerName = customerName;
            this.operatorIcon = operatorIcon;
        }
    }

    /**
     * Binds EarningItem rows to the list_item_earning layout; datasource is the same list passed
     * to the superclass, so position indexes into it directly.
     */
    public static class EarningAdapter extends ArrayAdapter<EarningItem> {

        public Context context;
        public int layoutId;
        public ArrayList<EarningItem> datasource;

        public EarningAdapter(Context context, int layoutId, ArrayList<EarningItem> datasource) {
            super(context, layoutId, datasource);

            this.context = context;
            this.layoutId = layoutId;
            this.datasource = datasource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call, so nothing set on a previous row can leak
            // into this one.
            convertView = LayoutInflater.from(context).inflate(layoutId, null);

            ImageView operatorIcon = convertView.findViewById(R.id.ivOperator);
            TextView numberText = convertView.findViewById(R.id.tvNumber);
            TextView operatorNameText = convertView.findViewById(R.id.tvOperator);
            TextView commissionText = convertView.findViewById(R.id.tvCommission);
            TextView rechargeAmountText = convertView.findViewById(R.id.tvAmount);
            TextView transactionIdText = convertView.findViewById(R.id.tvTransactionID);
            TextView dateTimeText = convertView.findViewById(R.id.tvDateTime);
            TextView commissionTitle = convertView.findViewById(R.id.tvCommissionLabel);
            TextView customerNameText = convertView.findViewById(R.id.tvCustomerName);

            commissionTitle.setText(context.getResources().getString(R.string.commission) + ": ");

            EarningItem item = datasource.get(position);

            AppUtils.loadAvatarImage(context, operatorIcon, item.operatorIcon);
            numberText.setText(item.number);
            operatorNameText.setText(item.operatorName);
            rechargeAmountText.setText("\u20B9 " + item.amount);
            FormUtils.appendAndSetText(new StringBuilder().append("Tx. ID. "), item.transactionId, transactionIdText);
            dateTimeText.setText(item.dateTime);
            FormUtils.appendAndSetText(new StringBuilder().append("\u20B9 "), item.commission, commissionText);
            // The operator name text is shown only when the row has no icon string, so the name
            // takes the place of a missing logo.
            operatorNameText.setVisibility(item.operatorIcon.equals("") ? View.VISIBLE : View.GONE);
            customerNameText.setText(item.customerName);

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_earning);

        //Initializing activity title and enabling back press navigation
        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        earningList = findViewById(R.id.lvEarning);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        numberInput = findViewById(R.id.txtNumber);
        searchButton = findViewById(R.id.btnSearch);
        totalCommissionText = findViewById(R.id.tvTotalCommission);
        totalAmountText = findViewById(R.id.tvTotalAmount);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Keeps the keyboard closed on entry, since the first field would otherwise take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The first load sends only the encrypted customer id, with no number or date filter.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encrypt(AppUtils.customerId));

        // The list stays hidden behind the shimmer until onResponse makes it visible again.
        earningList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        //Call Webservice
        ApiRequest apiRequest = new ApiRequest(this,this, ApiEndpoints.MY_EARNING, params, this, false);
        apiRequest.send();

        ViewUtils.applyClickEffect(fromDateInput, toDateInput, searchButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes the activity through the back path before returning the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens a date picker for the start date, seeded with the field's current date, or with today
     * if the field is empty.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();

        Date selectedDate;
        if(! FormUtils.textViewEquals(fromDateInput, "")) {
            try {
                selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                // If the existing text will not parse, the picker opens on whatever date
                // FormUtils.parseErrorDate supplies.
                selectedDate = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(selectedDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // DatePicker months are zero-based, hence month + 1: picking 5 March 2024 gives
                // month 2 and the string "5/3/2024".
                String dateString = dayOfMonth + "/" + (month + 1) + "/" + year;

                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }

                // The parsed date is written back through FormUtils.formatDate with the same
                // dd/MM/yyyy pattern that onSearchClick later parses.
                String selectedDate = FormUtils.formatDate("dd/MM/yyyy", date);

                fromDateInput.setText(selectedDate);
            }
        }, year, month, day);

        // The dialog is shown by this helper rather than by calling show directly.
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes the end-date field.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();

        Date selectedDate;
        if(! FormUtils.textViewEquals(toDateInput, "")) {
            try {
                selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                selectedDate = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(selectedDate);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                String dateString = dayOfMonth + "/" + (month + 1) + "/" + year;

                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }

                String selectedDate = FormUtils.formatDate("dd/MM/yyyy", date);

                toDateInput.setText(selectedDate);
            }
        }, year, month, day);

        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    public void onSearchClick(View view) {
        gettingDataMyEarning();
    }

    /**
     * Builds the filtered request; every parameter is encrypted, and empty filters are still sent
     * as encrypted empty strings.
     */
    private void gettingDataMyEarning() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encrypt(AppUtils.customerId));
        params.put("number", FormUtils.textViewEquals(numberInput, "") ? AppUtils.encrypt("") : AppUtils.encrypt(numberInput.getText().toString().trim()));

        String fromDate = "";
        // Converts the display date to the form the request uses, e.g. "05/03/2024" becomes
        // "2024-03-05"; text that fails to parse leaves the value empty, as if no date had been
        // picked.
        if(!FormUtils.textViewEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if(!FormUtils.textViewEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", AppUtils.encrypt(fromDate));
        params.put("to_date", AppUtils.encrypt(toDate));

        // Passing true shows the progress dialog while the search runs.
        ApiRequest apiRequest = new ApiRequest(this,this, ApiEndpoints.MY_EARNING, params, this, true);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only replies without error rebuild the list and totals; an error leaves them as they
        // were.
        earningList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if (!isError) {
            // Totals start at zero, so an empty array shows zero totals and an empty list.
            ArrayList<EarningItem> earningItems = new ArrayList<>();
            BigDecimal totalCommission = BigDecimal.ZERO;
            BigDecimal totalAmount = BigDecimal.ZERO;
            try {
                // Any JSONException, such as a missing key in one object, ends the loop; rows
                // added before it are still shown and included in the totals.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    String number = jsonObject.getString("number");
                    String amount = jsonObject.getString("recharge_amount");
                    String operatorId = jsonObject.getString("operator_id");
                    String operatorName = jsonObject.getString("operator_name");
                    String service = jsonObject.getString("service");
                    String commission = jsonObject.getString("credit_amount");
                    // These keys are read but not kept, yet each must still be present, or
                    // getString throws and the loop stops.
                    jsonObject.getString("debit_amount");
                    jsonObject.getString("wallet_balance");
                    jsonObject.getString("transaction_type");
                    String transactionId = jsonObject.getString("txn_id");
                    jsonObject.getString("remark");
                    String dateTime = jsonObject.getString("recharge_date");
                    String customerName = jsonObject.getString("name");
                    String operatorIcon = jsonObject.getString("icon");

                    // A recharge_amount that BigDecimal cannot parse counts as zero in both the
                    // row and the total instead of dropping the row.
                    BigDecimal amountDecimal;
                    try {
                        amountDecimal = new BigDecimal(amount);
                    } catch (Exception e) {
                        amountDecimal = BigDecimal.ZERO;
                    }

                    BigDecimal commissionDecimal;
                    try {
                        commissionDecimal = new BigDecimal(commission);
                    } catch (Exception e) {
                        commissionDecimal = BigDecimal.ZERO;
                    }

                    // Starts at the current time, so an unparseable recharge_date shows as now
                    // rather than failing.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Converts the 24-hour server time to a 12-hour display, e.g. "2024-03-05
                    // 14:07:09" becomes "05/03/2024 02:07:09 PM".
                    String displayDateTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // The amount drops trailing zeros ("100.00" becomes "100"), while the
                    // commission is fixed to two places with HALF_UP ("2.5" becomes "2.50",
                    // "1.005" becomes "1.01").
                    EarningItem item = new EarningItem(number, amountDecimal.stripTrailingZeros().toPlainString(), operatorId, transactionId, commissionDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString(), operatorName, service, displayDateTime, customerName, operatorIcon);
                    earningItems.add(item);

                    // Totals add the unrounded values and are rounded only once at the end: three
                    // commissions of 0.333 each show as 0.33, but the total shows 1.00.
                    totalCommission = totalCommission.add(commissionDecimal);
                    totalAmount = totalAmount.add(amountDecimal);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            totalCommissionText.setText(getResources().getString(R.string.commission) + ": \u20B9 " + totalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
            totalAmountText.setText(getResources().getString(R.string.amount) + ": \u20B9 " + totalAmount.stripTrailingZeros().toPlainString());

            // A new adapter replaces the old one on each successful reply, so a search fully
            // replaces the previous rows.
            EarningAdapter adapter = new EarningAdapter(this, R.layout.list_item_earning, earningItems);
            earningList.setAdapter(adapter);
            // With no rows, the list shows emptyView in its place.
            earningList.setEmptyView(emptyView);
            earningList.setOnItemClickListener(new MyEarningItemListener(this));
        }
    }
}
