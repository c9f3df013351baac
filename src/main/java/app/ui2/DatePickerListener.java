/*
 * Writes a date chosen in a DatePickerDialog as day/month/year onto the start or end button of a
 * DateRangeDialogFragment, chosen by kind.
 */
package app.ui2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;


public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final DateRangeDialogFragment owner;
    public final String kind;

    public DatePickerListener(DateRangeDialogFragment owner, String kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months start at 0, so day 5 of month 0 prints as 05/01 before the year; a
        // kind other than ini or fim sets nothing.
        int actualMonth = month + 1;
        // Values below 10 get a leading zero. Others are printed as is.
        String left = (day < 10) ? "0" + day : Integer.toString(day);
        String right = (actualMonth < 10) ? "0" + actualMonth : Integer.toString(actualMonth);
        String date = left + "/" + right + "/" + year;
        if (kind.equals("ini")) {
            owner.startButton.setText(date);
        } else if (kind.equals("fim")) {
            owner.endButton.setText(date);
        }
    }
}
