/*
 * Writes the day picked in a date picker into the birth-date field of a Profile screen, as text
 * produced by FormUtils.formatDate with the dd/MM/yyyy pattern.
 */
package app.profile.tasks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.fennotro.profile.Profile;

import app.ui.text.FormUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileDateSetListener implements  DatePickerDialog.OnDateSetListener {

    public final Profile profile;

    public ProfileDateSetListener(Profile p) {
        this.profile = p;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        Date date;
        SimpleDateFormat sdf =
                                          new SimpleDateFormat("dd/MM/yyyy");

        try {
            // DatePicker months run from 0 to 11, so one is added. For example, year 2021, month 0
            // and day 5 build "5/1/2021". The dd/MM/yyyy pattern still parses that as 5 January
            // 2021, because numeric fields accept a single digit.
            date = sdf.parse(day + "/" + (month + 1) + "/" + year);
        } catch (ParseException e) {
            // If parsing fails, the Date that gets formatted comes from FormUtils.parseErrorDate
            // instead.
            date = FormUtils.parseErrorDate(e);
        }

        String d =
            FormUtils.formatDate("dd/MM/yyyy",date);
        
        profile.birthDate.setText(d);
    }
}
