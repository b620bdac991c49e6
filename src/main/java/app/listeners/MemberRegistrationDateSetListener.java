/*
 * Writes the date picked in a DatePickerDialog into MemberRegistration's birth-date field, in the
 * dd/MM/yyyy form.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.other_services.MemberRegistration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.ui.text.FormUtils;

public class MemberRegistrationDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final MemberRegistration registration;

    public MemberRegistrationDateSetListener(MemberRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so 1 is added. For example, (1999, 11, 31) becomes
        // "31/12/1999".
        String selectedDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        Date formattedDate;
        try {
            formattedDate = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDate);
        } catch (ParseException pe) {
            // If parsing fails, the Date comes from FormUtils.parseErrorDate, so formatting still
            // gets a Date.
            formattedDate = FormUtils.parseErrorDate(pe);
        }
        // The displayed text is rebuilt from the parsed Date, not taken from the raw joined
        // string.
        selectedDate = FormUtils.formatDate("dd/MM/yyyy", formattedDate);
        registration.birthDateInput.setText(selectedDate);
    }
}
