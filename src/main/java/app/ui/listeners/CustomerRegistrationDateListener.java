/*
 * Date-picker callback that turns the chosen day, month and year into a dd/MM/yyyy string and
 * writes it into the customer registration's birthDate field.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.CustomerRegistration;

import app.ui.text.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerRegistrationDateListener implements DatePickerDialog.OnDateSetListener {
    public final CustomerRegistration registration;

    public CustomerRegistrationDateListener(CustomerRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months run from 0, hence the +1. Single-digit parts still parse, because
        // SimpleDateFormat ignores letter counts when parsing numbers. Formatting then pads them
        // to two digits.
        String dateString = day + "/" + (month + 1) + "/" + year;
        Date parsed;
        try {
            // Uses the default locale and time zone.
            parsed = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
        } catch (ParseException ex) {
            // On a parse failure FormUtils supplies the date used in its place.
            parsed = FormUtils.parseErrorDate(ex);
        }
        String formatted = FormUtils.formatDate("dd/MM/yyyy", parsed);
        registration.birthDate.setText(formatted);
    }
}
