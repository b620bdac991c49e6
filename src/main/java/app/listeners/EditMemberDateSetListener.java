/*
 * Writes the date picked in a DatePickerDialog into EditMember's birth-date field, in the
 * dd/MM/yyyy form.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.other_services.EditMember;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.ui.text.FormUtils;

public class EditMemberDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final EditMember editMember;

    public EditMemberDateSetListener(EditMember editMember) {
        this.editMember = editMember;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int date) {
        // DatePicker months are zero-based, so 1 is added. For example, (2001, 2, 5) becomes
        // "5/3/2001".
        String selectedDate = date + "/" + (month + 1) + "/" + year;
        Date formattedDate;
        try {
            formattedDate = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDate);
        } catch (ParseException pe) {
            // If parsing fails, the Date comes from FormUtils.parseErrorDate, so a Date is still
            // passed on to formatting.
            formattedDate = FormUtils.parseErrorDate(pe);
        }
        // The field text is rebuilt from the parsed Date, not taken from the raw joined string.
        selectedDate = FormUtils.formatDate("dd/MM/yyyy", formattedDate);
        editMember.birthDateInput.setText(selectedDate);
    }
}
