/*
 * Date-picker callback that formats the chosen date as dd/MM/yyyy and writes it into the
 * registration's birthDateField.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.Registration;

import app.ui.text.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegistrationDateListener implements DatePickerDialog.OnDateSetListener {
    public final Registration registration;

    public RegistrationDateListener(Registration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months start at 0, so 1 is added. Unpadded day and month values still parse,
        // because SimpleDateFormat ignores pattern letter counts for numbers when parsing.
        String dateString = day + "/" + (month + 1) + "/" + year;
        Date parsed;
        try {
            // Parsing uses the default locale and time zone.
            parsed = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
        } catch (ParseException ex) {
            // When parsing fails, FormUtils provides the replacement date.
            parsed = FormUtils.parseErrorDate(ex);
        }
        String formatted = FormUtils.formatDate("dd/MM/yyyy", parsed);
        registration.birthDateField.setText(formatted);
    }
}
