/*
 * Shows the details of one QR collection row passed in the "QRCollection" intent extra. The amount
 * is parsed to a number and shown with its decimals stripped, the timestamp is reformatted, and
 * the other fields are copied into text views.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;
import app.common.ReportItem;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class QRCollectionReportDetails extends AppCompatActivity {
    public TextView dateView, transactionIdView, upiReferenceView, customerNameView, businessNameView, amountView, displayIdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report_details);

        getSupportActionBar().setTitle(R.string.transaction_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountView = findViewById(R.id.tvAmount);
        dateView = findViewById(R.id.tvTransactionDate);
        transactionIdView = findViewById(R.id.tvTransactionID);
        upiReferenceView = findViewById(R.id.tvUPIReferenceNumber);
        customerNameView = findViewById(R.id.tvCustomerName);
        businessNameView = findViewById(R.id.tvBusinessName);
        displayIdView = findViewById(R.id.tvDisplayID);

        // Without this extra, every view keeps its layout text.
        Intent i = getIntent();
        if (i.hasExtra("QRCollection")) {
            // The item's fields are used as stored: imageUrl holds the amount, subtitle the
            // timestamp, date the transaction ID, amount the UPI reference, title the customer
            // name, status the business name and reference the display ID.
            ReportItem item = (ReportItem) i.getSerializableExtra("QRCollection");

            BigDecimal bigDecimal;
            try {
                // A missing or non-numeric amount is shown as zero.
                bigDecimal = new BigDecimal(item.imageUrl);
            } catch (Exception e) {
                bigDecimal = BigDecimal.ZERO;
            }
            FormUtils.setStrippedDecimalText(bigDecimal, amountView);

            String date = "";
            try {
                // Converts the 24-hour time to 12-hour form with a marker, so 14:05:09 becomes
                // 02:05:09 PM. If parsing fails, date stays empty and the view is left blank.
                date = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.subtitle));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            dateView.setText(date);
            transactionIdView.setText(item.date);
            upiReferenceView.setText(item.amount);
            customerNameView.setText(item.title);
            businessNameView.setText(item.status);
            displayIdView.setText(item.reference);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
