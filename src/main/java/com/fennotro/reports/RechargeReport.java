/*
 * Shows recharge totals for today, yesterday, this month and last month, plus commission earned.
 * It sends one request when the screen opens. onResponse fills each amount view with the value
 * rounded to two decimal places and each count view with the raw string from the reply.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.ResponseListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

public class RechargeReport extends AppCompatActivity implements ResponseListener {

    public TextView commissionView, todaysAmountView, todaysCountView,
            yesterdayAmountView, yesterdayCountView, thisMonthAmountView, thisMonthCountView, lastMonthAmountView, lastMonthCountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_report);

        getSupportActionBar().setTitle(R.string.recharge_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        commissionView = findViewById(R.id.tvCommissionEarned);
        todaysAmountView = findViewById(R.id.tvTodaysRechargeAmount);
        todaysCountView = findViewById(R.id.tvTodaysTotalRecharge);

        yesterdayAmountView = findViewById(R.id.tvYesterdaysRechargeAmount);
        yesterdayCountView = findViewById(R.id.tvYesterdaysTotalRecharge);

        thisMonthAmountView = findViewById(R.id.tvThisMonthRechargeAmount);
        thisMonthCountView = findViewById(R.id.tvThisMonthTotalRecharge);

        lastMonthAmountView = findViewById(R.id.tvLastMonthRechargeAmount);
        lastMonthCountView = findViewById(R.id.tvLastMonthTotalRecharge);

        CardView cvCommission = findViewById(R.id.cvCommission);

        new ApiRequest(this, this, ApiUrls.RECHARGE_REPORT, new HashMap<String, String>(), this, Boolean.TRUE).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each section is read inside one try, in this order: this month, today, yesterday,
     * commission, last month. A missing key, or a section that is not an object, throws; the error
     * is only logged, and that section and every one after it keep their previous text.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        // Only a reply without error is parsed; a failed request is ignored.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                /*
                 * Current month data
                 */
                JSONObject jCurrentMonth = jsonObject.getJSONObject("current_month_recharge");
                String currentMonthAmount = jCurrentMonth.getString("amount");
                String currentMonthCount = jCurrentMonth.getString("r_count");

                BigDecimal bigDecimal1;
                try {
                    bigDecimal1 = new BigDecimal(currentMonthAmount);
                } catch (Exception e) {
                    bigDecimal1 = BigDecimal.ZERO;
                }

                // Amounts round half up to two places, so "12.345" becomes "12.35" and "7" becomes
                // "7.00", and a non-numeric string shows as "0.00". Counts are shown exactly as
                // received.
                thisMonthAmountView.setText(bigDecimal1.setScale(2, RoundingMode.HALF_UP).toPlainString());
                thisMonthCountView.setText(currentMonthCount);

                /*
                 * Today's data
                 */
                JSONObject jTodays = jsonObject.getJSONObject("todays_recharge");
                // If "todays_recharge" is missing, this month is already filled but today,
                // yesterday, commission and last month all stay unchanged.
                String todaysAmount = jTodays.getString("amount");
                String todaysCount = jTodays.getString("r_count");

                BigDecimal bigDecimal2;
                try {
                    bigDecimal2 = new BigDecimal(todaysAmount);
                } catch (Exception e) {
                    bigDecimal2 = BigDecimal.ZERO;
                }

                todaysAmountView.setText(bigDecimal2.setScale(2, RoundingMode.HALF_UP).toPlainString());
                todaysCountView.setText(todaysCount);

                /*
                 * Yesterday's data
                 */
                JSONObject jYesterdays = jsonObject.getJSONObject("yesterdays_recharge");
                String yesterdaysAmount = jYesterdays.getString("amount");
                String yesterdaysCount = jYesterdays.getString("r_count");

                BigDecimal bigDecimal3;
                try {
                    bigDecimal3 = new BigDecimal(yesterdaysAmount);
                } catch (Exception e) {
                    bigDecimal3 = BigDecimal.ZERO;
                }
                yesterdayAmountView.setText(bigDecimal3.setScale(2, RoundingMode.HALF_UP).toPlainString());
                yesterdayCountView.setText(yesterdaysCount);

                /*
                 * Commission earned data
                 */
                String commission = jsonObject.getString("commission");

                BigDecimal bigDecimal4;
                try {
                    bigDecimal4 = new BigDecimal(commission);
                } catch (Exception e) {
                    bigDecimal4 = BigDecimal.ZERO;
                }
                commissionView.setText(bigDecimal4.setScale(2, RoundingMode.HALF_UP).toPlainString());

                /*
                 * Last months data
                 */
                JSONObject jLastMonth = jsonObject.getJSONObject("last_month_recharge");
                String lastMonthAmount = jLastMonth.getString("amount");
                String lastMonthCount = jLastMonth.getString("r_count");

                BigDecimal bigDecimal5;
                try {
                    bigDecimal5 = new BigDecimal(lastMonthAmount);
                } catch (Exception e) {
                    bigDecimal5 = BigDecimal.ZERO;
                }
                // Last month is read last, so a failure in any earlier section leaves these two
                // views unchanged.
                lastMonthAmountView.setText(bigDecimal5.setScale(2, RoundingMode.HALF_UP).toPlainString());
                lastMonthCountView.setText(lastMonthCount);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
