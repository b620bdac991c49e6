/*
 * Writes the date picked in a DatePickerDialog into the insurance screen's birth date field as
 * day-month-year text.
 */
package app.recharge.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.recharge.Insurance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.ui.text.FormUtils;

public class InsuranceDateListener implements DatePickerDialog.OnDateSetListener {

    public final Insurance insurance;

    public InsuranceDateListener(Insurance insurance) {
        this.insurance = insurance;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Date date = null;
        try {
            // DatePicker months start at zero, hence month + 1: picking the first month gives
            // month 0, which is written as 1.
            date = new SimpleDateFormat("dd-MM-yyyy")
                    .parse(dayOfMonth + "-" + (month + 1) + "-" + year);
        } catch (ParseException e) {
            // When parsing fails, the date that gets formatted comes from FormUtils instead.
            date = FormUtils.parseErrorDate(e);
        }
        String dateStr = FormUtils.formatDate("dd-MM-yyyy", date);
        insurance.birthDateField.setText(dateStr);
    }
}
