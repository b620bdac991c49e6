package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.MessageType;
import app.common.ResponseListener;
import app.common.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionReport extends AppCompatActivity implements ResponseListener {

    public EditText fromDateField, toDateField;
    public Button searchButton;

    /**
     * Holds one inflated row per report entry and is cleared on every response.
     */
    public LinearLayout reportContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_report);
        getSupportActionBar().setTitle(R.string.commission_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateField = findViewById(R.id.txtFromDate);
        toDateField = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        reportContainer = findViewById(R.id.linear);

        // loadReport and the pickers parse this same dd/MM/yyyy pattern, so field text must keep
        // it.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        fromDateField.setText(formatter.format(new Date()));
        toDateField.setText(formatter.format(new Date()));

        loadReport();

        ViewUtils.applyClickEffect(fromDateField, toDateField, searchButton);
    }

    /**
     * Each field's dd/MM/yyyy text is parsed and rewritten as yyyy-MM-dd, which reverses the order
     * of day, month and year. A field that is empty or fails to parse is sent as an empty string,
     * because the variable keeps its initial "" when the parse throws.
     */
    public final void loadReport() {
        HashMap<String, String> map = new HashMap<>();

        String From_Date = "";
        if (!FormUtils.textViewEquals(fromDateField, "")) {
            try {
                Date f = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
                From_Date = new SimpleDateFormat("yyyy-MM-dd").format(f);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String To_Date = "";
        if (!FormUtils.textViewEquals(toDateField, "")) {
            try {
                Date f = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
                To_Date = new SimpleDateFormat("yyyy-MM-dd").format(f);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are always sent, each value encrypted, even when it is empty.
        map.put("from_date", AppUtils.encrypt(From_Date));
        map.put("to_date", AppUtils.encrypt(To_Date));
        new ApiRequest(this, this, ApiEndpoints.COMMISSION_REPORT, map, this, Boolean.TRUE).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onFromDateClick(View v) {
        final Calendar c = Calendar.getInstance();

        // The picker opens at today unless the field has text. Text that fails to parse falls back
        // to whatever FormUtils.parseErrorDate returns.
        if (!FormUtils.textViewEquals(fromDateField, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateField.getText().toString().trim());
            } catch (ParseException e) {
                date = FormUtils.parseErrorDate(e);
            }
            c.setTime(date);
        }

        // Calendar.MONTH is zero-based, which matches the month argument DatePickerDialog expects.
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // The dialog reports a zero-based month, so 1 is added before building the
                    // dd/MM/yyyy string. The parsed date is then written back through
                    // FormUtils.formatDate with the same pattern.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String input = FormUtils.formatDate("dd/MM/yyyy", date);
                fromDateField.setText(input);
            }
        }, mYear, mMonth, mDay);
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick but reads and writes the to-date field.
     */
    public void onToDateClick(View v) {
        final Calendar c = Calendar.getInstance();

        if (!FormUtils.textViewEquals(toDateField, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateField.getText().toString().trim());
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
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormUtils.parseErrorDate(e);
                }
                String input = FormUtils.formatDate("dd/MM/yyyy", date);
                toDateField.setText(input);
            }
        }, mYear, mMonth, mDay);
        FormUtils.showDatePickerMaxToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Reloads using whatever the two fields hold now, the same path onCreate takes.
     */
    public void onSearchClick(View v) {
        loadReport();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                // Rows are cleared before parsing, so old rows disappear even if the new body
                // fails to parse.
                reportContainer.removeAllViews();
                // The body must be a top-level JSON array. Anything else throws a JSONException,
                // which is caught below and leaves the container empty with no toast.
                JSONArray jsonArray = new JSONArray(response);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);

                    // getString throws if any of these keys is missing, which ends the loop; rows
                    // already added stay visible.
                    String total_recharges = jsonObject.getString("recharge_count");
                    String total_commission = jsonObject.getString("commission");
                    String total_credit = jsonObject.getString("total_credit");
                    String total_debit = jsonObject.getString("total_debit");
                    String name = jsonObject.getString("name");

                    // A commission, credit or debit value that is not a valid decimal, such as an
                    // empty string, is shown as zero instead of dropping the row.
                    BigDecimal totalCommission;
                    try {
                        totalCommission = new BigDecimal(total_commission);
                    } catch (Exception e) {
                        totalCommission = BigDecimal.ZERO;
                    }

                    BigDecimal totalCredit;
                    try {
                        totalCredit = new BigDecimal(total_credit);
                    } catch (Exception e) {
                        totalCredit = BigDecimal.ZERO;
                    }

                    BigDecimal totalDebit;
                    try {
                        totalDebit = new BigDecimal(total_debit);
                    } catch (Exception e) {
                        totalDebit = BigDecimal.ZERO;
                    }

                    // Inflated without a parent and attached to the container only at the end of
                    // the iteration.
                    View view = LayoutInflater.from(this).inflate(R.layout.commission_report_view, null);

                    TextView tvUserId = view.findViewById(R.id.tvUserID);
                    TextView tvTotalRecharges = view.findViewById(R.id.tvTotalRecharges);
                    TextView tvCreditAmount = view.findViewById(R.id.tvCreditAmount);
                    TextView tvTotalCommission = view.findViewById(R.id.tvTotalCommission);
                    TextView tvDebitAmount = view.findViewById(R.id.tvDebitAmount);

                    tvUserId.setText(name);
                    tvTotalRecharges.setText(total_recharges);
                    // Amounts are rounded to two places with HALF_UP, e.g. 12.345 shows as 12.35
                    // and 7 as 7.00, after the rupee string and a space.
                    tvTotalCommission.setText(getResources().getString(R.string.rupee) + " " + totalCommission.setScale(2, RoundingMode.HALF_UP));
                    tvCreditAmount.setText(getResources().getString(R.string.rupee) + " " + totalCredit.setScale(2, RoundingMode.HALF_UP));
                    tvDebitAmount.setText(getResources().getString(R.string.rupee) + " " + totalDebit.setScale(2, RoundingMode.HALF_UP));

                    reportContainer.addView(view);
                }

                // Each array element adds exactly one row, so this toast appears only when the
                // array was empty.
                if (reportContainer.getChildCount() <= 0) {
                    AppUtils.showToast(this, MessageType.INFO, this.getResources().getString(R.string.record_not_found));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
