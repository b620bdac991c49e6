/*
 * Turns the date chosen in a picker into dd/MM/yyyy text in the birth-date field of a ProfileNew
 * screen, using the same parse-then-format steps as the Profile screen.
 */
package app.profile.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.profile.ProfileNew;

import app.ui.text.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileNewDateSetListener implements  DatePickerDialog.OnDateSetListener {

    public final ProfileNew profileNew;

    public ProfileNewDateSetListener(ProfileNew p) {
        this.profileNew = p;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        Date date;
        SimpleDateFormat sdf =
                                          new SimpleDateFormat("dd/MM/yyyy");

        try {
            // The month is 0-based from DatePicker, hence month + 1. For example, day 9, month 11,
            // year 1999 gives "9/12/1999", which parses as 9 December 1999.
            date = sdf.parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // A ParseException is replaced by the Date that FormUtils.parseErrorDate returns, so a
            // date is still formatted and written below.
            date = FormUtils.parseErrorDate(e);
        }

        String d =
            FormUtils.formatDate("dd/MM/yyyy", date);

        profileNew.birthDate.setText(d);
    }
}
