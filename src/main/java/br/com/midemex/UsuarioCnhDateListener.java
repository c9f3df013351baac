/*
 * Writes a date chosen in a DatePickerDialog onto one of three UsuarioCnhActivity buttons, picked
 * by kind: 1 the first licence date, 0 the validity date, any other the issue date.
 */
package br.com.midemex;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class UsuarioCnhDateListener implements DatePickerDialog.OnDateSetListener {

    public final UsuarioCnhActivity activity;

    public final int kind;

    public UsuarioCnhDateListener(UsuarioCnhActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        UsuarioCnhActivity activity = this.activity;
        switch (this.kind) {
            case 1:
                // DatePicker months count from 0, so month + 1 gives the calendar month number,
                // for example 0 becomes 1 for January.
                String datadiaPrimeiraCNHbr =  UsuarioCnhActivity.formatDate(day, month + 1, year);
                activity.firstLicenseDateButton.setText(datadiaPrimeiraCNHbr);
                return;
            case 0:
                String datadiaCNHbr =  UsuarioCnhActivity.formatDate(day, month + 1, year);
                activity.validityDateButton.setText(datadiaCNHbr);
                return;
            default:
                String datadiaEmissaoBR =  UsuarioCnhActivity.formatDate(day, month + 1, year);
                activity.issueDateButton.setText(datadiaEmissaoBR);
        }
    }
}
