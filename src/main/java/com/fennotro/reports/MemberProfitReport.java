/*
 * Lists one member's profit entries over a date range and shows the recharge and commission
 * totals. It is opened with a DetailRecord extra whose first value is the member id and whose
 * other values build the title; with that extra it loads today's report at once. loadReport turns
 * the two dd/MM/yyyy fields into yyyy-MM-dd, encrypts each parameter with AppUtils.encrypt and
 * sends the request, and the reply comes back to onResponse because this activity is the
 * ResponseListener. onResponse turns the JSON array into MyEarning.EarningItem rows and adds up
 * the totals. The date fields are set through picker dialogs, and the search button reloads the
 * report.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.DetailRecord;
import app.common.ResponseListener;
import app.listeners.report.MemberProfitReportItemListener;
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

public class MemberProfitReport extends AppCompatActivity implements ResponseListener {

    public EditText fromDate, toDate;
    public ListView reportList;
    public TextView rechargeAmount, commission;
    public RelativeLayout emptyView;
    /**
     * Stays empty until the "Details" extra supplies an id; the search button still sends whatever
     * this holds.
     */
    public String memberId = "";
    public ShimmerFrameLayout loadingShimmer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profit_report);
        fromDate = findViewById(R.id.txtFromDate);
        toDate = findViewById(R.id.txtToDate);
        Button btnSearch = findViewById(R.id.btnSearch);
        reportList = findViewById(R.id.lvReport);
        rechargeAmount = findViewById(R.id.tvRechargeAmount);
        commission = findViewById(R.id.tvCommission);
        emptyView = findViewById(R.id.empty_view);
        loadingShimmer = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_profit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        // Both fields start at today, so the first load covers only the current day.
        fromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        Intent intent = getIntent();
        if (intent.hasExtra("Details")) {
            DetailRecord item = (DetailRecord) intent.getSerializableExtra("Details");
            // The title joins the record's second and third values with a space and puts the
            // fourth in parentheses, giving the form "A B (C)".
            getSupportActionBar().setTitle(item.secondValue + " " + item.thirdValue + " (" + item.fourthValue + ")");
            memberId = item.firstValue;
            // The list stays hidden behind the shimmer until onResponse swaps them back.
            reportList.setVisibility(View.GONE);
            loadingShimmer.setVisibility(View.VISIBLE);
            // The first load passes false as ApiRequest's last argument, while onSearchClick
            // passes true; the shimmer shows progress during this one.
            loadReport(false);
        }
    }

    /**
     * Builds the encrypted id, from_date and to_date parameters and sends them. The result arrives
     * later in onResponse, not as a return value.
     */
    public final void loadReport(Boolean loader) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", AppUtils.encrypt(memberId));

        String FromDate = "", ToDate = "";
        // An empty field, or text that does not parse as dd/MM/yyyy, leaves the value as an empty
        // string, which is still encrypted and sent. SimpleDateFormat is lenient by default, so an
        // out-of-range day such as 32 rolls into the next month instead of failing.
        if (!FormUtils.textViewEquals(fromDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
                // Only the order changes: day 07 and month 11 come out as the year followed by
                // -11-07.
                FromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!FormUtils.textViewEquals(toDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
                ToDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        params.put("from_date", AppUtils.encrypt(FromDate));
        params.put("to_date", AppUtils.encrypt(ToDate));

        // The first three arguments are all this activity: as context, as activity and as response
        // listener.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.MEMBER_PROFIT_REPORT, params, this, loader);
        apiRequest.send();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        reportList.setVisibility(View.VISIBLE);
        loadingShimmer.setVisibility(View.GONE);
        if (!isError) {
            // Totals restart at zero on each successful response, so a new search replaces the
            // earlier sums instead of adding to them.
            BigDecimal TotalCommission = BigDecimal.ZERO;
            BigDecimal TotalRecharge = BigDecimal.ZERO;

            ArrayList<MyEarning.EarningItem> items = new ArrayList<>();
            // getString throws JSONException when a key is missing, which ends the loop; rows
            // parsed before that are still shown and counted.
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    String Number = object.getString("number");
                    String RechargeAmount = object.getString("recharge_amount");
                    String OperatorID = object.getString("operator_id");
                    String OperatorName = object.getString("operator_name");
                    String Service = object.getString("service");
                    String CreditAmount = object.getString("credit_amount");
                    String DebitAmount = object.getString("debit_amount");
                    String WalletBalance = object.getString("wallet_balance");
                    String TransactionType = object.getString("transaction_type");
                    String TxnID = object.getString("txn_id");
                    String Remark = object.getString("remark");
                    String RechargeDate = object.getString("recharge_date");
                    String Name = object.getString("name");
                    String Profile = object.getString("icon");

                    // An amount that is not a valid decimal counts as zero, both in its row and in
                    // the totals.
                    BigDecimal rechargeAmount;
                    try {
                        rechargeAmount = new BigDecimal(RechargeAmount);
                    } catch (Exception e) {
                        rechargeAmount = BigDecimal.ZERO;
                    }

                    BigDecimal creditAmount;
                    try {
                        creditAmount = new BigDecimal(CreditAmount);
                    } catch (Exception e) {
                        creditAmount = BigDecimal.ZERO;
                    }

                    // If recharge_date fails to parse, the row shows the current time instead.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(RechargeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Converts to 12-hour form with an AM/PM marker, so 14:05:09 shows as 02:05:09
                    // PM.
                    String Date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // Trailing zeros are dropped, so 150.00 shows as 150 and 99.50 as 99.5;
                    // toPlainString keeps 100 from printing as 1E+2 after stripping.
                    String amount = rechargeAmount.stripTrailingZeros().toPlainString();
                    // Each row's credit is rounded half up to two places, so 1.005 shows as 1.01.
                    CreditAmount = creditAmount.setScale(2, RoundingMode.HALF_UP).toPlainString();

                    items.add(new MyEarning.EarningItem(Number, amount, OperatorID, TxnID, CreditAmount, OperatorName, Service, Date, Name, Profile));

                    // The sum uses the unrounded credit, so the rows need not add up to the shown
                    // total: two credits of 0.125 each show as 0.13 but total 0.25.
                    TotalCommission = TotalCommission.add(creditAmount);
                    TotalRecharge = TotalRecharge.add(rechargeAmount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TotalCommission = TotalCommission.setScale(2, RoundingMode.HALF_UP);
            commission.setText(FormUtils.newBuilderWith("\u20B9 ").append(TotalCommission.toPlainString()).toString());

            // The recharge total gets the same zero stripping as the rows, not two-place rounding.
            rechargeAmount.setText(FormUtils.newBuilderWith("\u20B9 ").append(TotalRecharge.stripTrailingZeros().toPlainString()).toString());

            // Rows use MyEarning's adapter with the earning item layout.
            MyEarning.EarningAdapter adapter = new MyEarning.EarningAdapter(this, R.layout.list_item_earning, items);
            reportList.setAdapter(adapter);
            // The empty view appears when the response produced no items.
            reportList.setEmptyView(emptyView);

            // The list and totals change only when the request succeeds; on error the shimmer
            // gives way to the list as it was.
            reportList.setOnItemClickListener(new MemberProfitReportItemListener(this));
        }
    }

    /**
     * Opens a date picker set to the date in the from field, or to today if the field is empty. If
     * the text fails to parse, FormUtils.parseErrorDate supplies the date.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textViewEquals(fromDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(date);
        }

        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(i2 + "/" + (i1 + 1) + "/" + i);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String


                        dateString = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDate.setText(dateString);
            }
        }, y, m, d);
        // Showing the dialog is left to FormUtils.showDatePickerMaxToday, which gets both the
        // picker and the dialog.
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same steps as onFromDateClick, but reads from and writes to the to field.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!FormUtils.textViewEquals(toDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            calendar.setTime(date);
        }

        int y = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(i2 + "/" + (i1 + 1) + "/" + i);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String dateString = FormUtils.formatDate("dd/MM/yyyy", date);
                toDate.setText(dateString);
            }
        }, y, month, d);
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Reloads with the typed range and true as the last ApiRequest argument. Unlike the first
     * load, the list is not hidden and the shimmer is not shown.
     */
    public void onSearchClick(View view) {
        loadReport(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
