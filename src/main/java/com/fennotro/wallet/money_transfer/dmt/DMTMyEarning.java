/*
 * Lists the signed-in customer's commission records from the earning endpoint and shows the summed
 * amount and commission. onCreate wires the two date fields to pickers and the search button to
 * loadEarning, then loads once before anything is picked. Each response lands in onResponse, which
 * turns the JSON array into EarningItem rows for EarningAdapter and adds up the totals. The dates
 * stay in the fields as dd/MM/yyyy and are converted to the server's form only when a request is
 * built.
 */
package com.fennotro.wallet.money_transfer.dmt;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ResponseListener;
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

/**
 * Commission earned on money transfers, with a date filter and the totals of what is listed.
 * It reads the same earning records as MyEarning, asked for the DMT service only.
 */
public class DMTMyEarning extends AppCompatActivity implements ResponseListener {

    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public ListView earningList;
    public TextView totalCommissionText, totalAmountText, emptyView;

    /**
     * Holds each record already formatted for display, so the adapter only copies strings into
     * views.
     */
    public static class EarningItem {
        public String accountNumber, name, amount, commission, transactionId, dateTime;

        public EarningItem(String accountNumber, String name, String amount, String commission, String transactionId, String dateTime) {
            this.accountNumber = accountNumber;
            this.name = name;
            this.amount = amount;
            this.commission = commission;
            this.transactionId = transactionId;
            this.dateTime = dateTime;
        }
    }

    /**
     * Builds one row per record from the list_item_dmt_earning layout.
     */
    public static class EarningAdapter extends ArrayAdapter<EarningItem> {

        public EarningAdapter(Context context, ArrayList<EarningItem> items) {
            super(context, R.layout.list_item_dmt_earning, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when the list has none
            // to offer. Every field is rewritten below, so no text from an earlier record remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dmt_earning, parent, false);
            }
            EarningItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tvCustomerName)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.tvNumber)).setText(item.accountNumber);
            ((TextView) convertView.findViewById(R.id.tvAmount)).setText("\u20B9 " + item.amount);
            ((TextView) convertView.findViewById(R.id.tvCommission)).setText("\u20B9 " + item.commission);
            ((TextView) convertView.findViewById(R.id.tvTransactionID)).setText("Tx. ID. " + item.transactionId);
            ((TextView) convertView.findViewById(R.id.tvDateTime)).setText(item.dateTime);
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt_my_earning);

        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        earningList = findViewById(R.id.lvEarning);
        totalCommissionText = findViewById(R.id.tvTotalCommission);
        totalAmountText = findViewById(R.id.tvTotalAmount);
        emptyView = findViewById(R.id.empty_view);

        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate(fromDateInput);
            }
        });
        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate(toDateInput);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search shows a progress indicator, unlike the first load in onCreate.
                loadEarning(true);
            }
        });
        ViewUtils.applyClickEffect(searchButton);

        // Runs with both date fields still empty and without a progress indicator.
        loadEarning(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens a date picker on the date already in the field (today when empty) and writes the
     * choice back as dd/MM/yyyy.
     */
    public final void pickDate(final EditText dateInput) {
        Calendar calendar = Calendar.getInstance();
        Date current = parseDate(dateInput.getText().toString().trim(), "dd/MM/yyyy");
        if (current != null) {
            calendar.setTime(current);
        }
        // Calendar months and the picker's month argument are both zero-based, so the values pass
        // straight through.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The fresh Calendar keeps the current time of day, but only the day part is
                // written back to the field.
                Calendar chosen = Calendar.getInstance();
                chosen.set(year, month, dayOfMonth);
                dateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(chosen.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days after today cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    public final Date parseDate(String text, String pattern) {
        // Empty text is caught before parsing, which would otherwise throw.
        if (text.equals("")) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing, and text after a matching prefix is ignored.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The dates are sent as yyyy-MM-dd; an empty date means no limit on that side.
     */
    public final void loadEarning(boolean showProgress) {
        HashMap<String, String> params = new HashMap<>();
        // Every parameter, even an empty string, goes through AppUtils.encrypt before sending; the
        // number filter is always sent empty from here.
        params.put("id", AppUtils.encrypt(AppUtils.customerId));
        params.put("service", AppUtils.encrypt("DMT"));
        params.put("number", AppUtils.encrypt(""));
        params.put("from_date", AppUtils.encrypt(serverDate(fromDateInput)));
        params.put("to_date", AppUtils.encrypt(serverDate(toDateInput)));
        new ApiRequest(this, this, ApiEndpoints.MY_EARNING, params, this, showProgress).send();
    }

    public final String serverDate(EditText dateInput) {
        Date date = parseDate(dateInput.getText().toString().trim(), "dd/MM/yyyy");
        // Field text that does not parse becomes an empty date, just like an empty field.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    @Override
    public void onResponse(String response, boolean isNetworkProblem) {
        if (isNetworkProblem) {
            // On a network problem the list and totals keep what they showed before.
            return;
        }
        ArrayList<EarningItem> items = new ArrayList<>();
        BigDecimal totalCommission = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        try {
            // A response that is not a JSON array throws here, leaving both totals at zero and the
            // list empty, so the empty view shows. If a later element fails, the rows read up to
            // that point are still shown.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // A missing field yields "" from optString, which BigDecimal rejects, so toAmount
                // counts it as zero.
                BigDecimal amount = toAmount(object.optString("recharge_amount"));
                BigDecimal commission = toAmount(object.optString("credit_amount"));

                Date date = parseDate(object.optString("recharge_date"), "yyyy-MM-dd HH:mm:ss");
                // A parsed date is shown in 12-hour form with AM/PM. Text that does not match the
                // server pattern is shown exactly as received.
                String dateTime = date == null ? object.optString("recharge_date") : new SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(date);

                // The amount drops trailing zeros, so "100.50" shows 100.5 while "100" stays 100
                // thanks to toPlainString. The commission always shows two places, so "1.005"
                // shows 1.01 with HALF_UP.
                items.add(new EarningItem(object.optString("number"), object.optString("name"),
                        amount.stripTrailingZeros().toPlainString(), commission.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                        object.optString("txn_id"), dateTime));
                // Totals add the unrounded values and round once at the end, so rounded row
                // commissions may not add up to the shown total. For example, three rows of 0.005
                // each show 0.01, but their total of 0.015 shows as 0.02.
                totalCommission = totalCommission.add(commission);
                totalAmount = totalAmount.add(amount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        totalCommissionText.setText(getResources().getString(R.string.commission) + ": \u20B9 " + totalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
        totalAmountText.setText(getResources().getString(R.string.amount) + ": \u20B9 " + totalAmount.stripTrailingZeros().toPlainString());

        // A new adapter is built for each response and replaces the previous rows.
        earningList.setAdapter(new EarningAdapter(this, items));
        earningList.setEmptyView(emptyView);
    }

    public final BigDecimal toAmount(String value) {
        try {
            // Accepts plain decimal text such as "12.5"; anything else, including "" or null,
            // yields zero.
            return new BigDecimal(value);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }
}
