/*
 * Turns a date picked in a DatePickerDialog into dd/MM/yyyy text and writes it into FundRequest's
 * payment date field.
 */
package app.wallet.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.wallet.FundRequest;

import app.ui.text.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FundRequestDateListener implements DatePickerDialog.OnDateSetListener {

    public final FundRequest request;

    public FundRequestDateListener(FundRequest request) {
        this.request = request;
    }

    @Override
    public void onDateSet(
            DatePicker view,
            int year,
            int month,
            int day
    ) {
        Date date;
        try {
            // DatePicker months start at 0, hence month + 1. Day 5 with month 2 builds
            // "5/3/<year>", which is then reformatted zero-padded as "05/03/<year>".
            date = new SimpleDateFormat(
                    "dd/MM/yyyy"
            ).parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // On a parse failure the date comes from FormUtils.parseErrorDate, and formatting
            // still proceeds.
            date = FormUtils.parseErrorDate(e);
        }

        String formattedDate =
                FormUtils.formatDate("dd/MM/yyyy", date);

        request.paymentDateInput.setText(formattedDate);
    }
}
