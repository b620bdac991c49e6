/*
 * Writes the date picked in a DatePickerDialog into the registration form's birth date field as
 * dd/MM/yyyy.
 */
package app.moneytransfer.beneficiary.eko;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.wallet.money_transfer.dmt.eko.EkoCustomerRegistration;

import app.ui.text.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EkoDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final EkoCustomerRegistration activity;

    public EkoDateSetListener(EkoCustomerRegistration activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        Date parsedDate;
        try {
            // DatePicker months run from 0 to 11, so one is added. For example, year 1990, month 0
            // and day 5 become "5/1/1990", which parses to 5 January 1990.
            parsedDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" +  (month + 1) + "/" + year);
        } catch (ParseException e) {
            parsedDate = FormUtils.parseErrorDate(e);
        }
        // The parsed Date, not the raw text, is formatted with the same pattern. On a parse
        // failure, the Date from FormUtils.parseErrorDate is formatted instead.
        String date = FormUtils.formatDate("dd/MM/yyyy", parsedDate);
        activity.birthDate.setText(date);
    }
}
