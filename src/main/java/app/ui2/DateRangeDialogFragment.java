/*
 * Shows a date-range picker dialog with two buttons, one for the start date and one for the end
 * date. They default to dateString(-7) and dateString(0), and any non-empty date passed in
 * replaces the default. Each button opens a DatePickerDialog that is prepared once in
 * onCreateDialog, and the dialog's single positive button calls the caller's onConfirm listener.
 * Callers read the chosen range through getStartDate and getEndDate, which fall back to the
 * constructor values before the buttons exist.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import br.com.midemex.R;
import br.com.midemex.util.XmlUtils;

import java.util.Calendar;

public final class DateRangeDialogFragment extends DialogFragment {
    public final Context context;
    public final String endDate;
    public final DialogInterface.OnClickListener onConfirm;
    public String startDate;
    public Button startButton;
    public Button endButton;
    public DatePickerDialog startPicker;
    public DatePickerDialog endPicker;

    /**
     * An empty string for either date means "use the default". A non-empty date must follow the
     * fixed-position layout that createDatePicker parses.
     */
    public DateRangeDialogFragment(Context context, String startDate, String endDate, DialogInterface.OnClickListener onConfirm) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.onConfirm = onConfirm;
    }

    /** The framework's constructor when it recreates the dialog (rotation, process restore). */
    public DateRangeDialogFragment() {
        // Produces a null context, empty dates and no listener, which onCreate detects.
        this(null, "", "", null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog has lost the screen it reports to, so it closes.
        if (context == null) {
            // Turning off showsDialog before dismissing keeps the fragment from building a dialog
            // with the null context.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated from the hosting activity, but the AlertDialog is built with the
        // context passed to the constructor.
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.date_range_dialog, null);
        this.startButton = view.findViewById(R.id.dataIniBtn);
        this.endButton = (Button) view.findViewById(R.id.dataFimBtn);
        // Both buttons first get the defaults. The checks below overwrite them only with non-empty
        // dates that were passed in.
        String defaultEndDate = XmlUtils.dateString(0);
        String defaultStartDate = XmlUtils.dateString(-7);
        this.startButton.setText(defaultStartDate);
        this.endButton.setText(defaultEndDate);
        String date;
        if (!this.startDate.equals("")) {
            date = this.startDate;
            this.startButton.setText(date);
        }

        if (!this.endDate.equals("")) {
            date = this.endDate;
            this.endButton.setText(date);
        }

        // Code 0 is wired to the start button and code 1 to the end button.
        this.startButton.setOnClickListener(new ScheduleClickListener(this, 0));
        this.endButton.setOnClickListener(new ScheduleClickListener(this, 1));
        // Both pickers are built here once, opening on the passed date or on the default.
        this.createDatePicker("ini");
        this.createDatePicker("fim");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
        AlertDialog.Builder builder = dialogBuilder.setView(view).setPositiveButton(getString(R.string.close), this.onConfirm);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Before onCreateDialog runs, the button is null, so this returns the constructor value, or ""
     * if that was null. After that, it returns the button's current text.
     */
    public final String getStartDate() {
        String result;
        if (this.startButton == null) {
            String initialDate = this.startDate;
            if (initialDate == null) {
                return "";
            }

            result = this.startDate;
        } else {
            result = this.startButton.getText().toString();
        }

        return result;
    }

    /**
     * Follows the same fallback as getStartDate, using the end button and the end date.
     */
    public final String getEndDate() {
        String result;
        if (this.endButton == null) {
            String endDate = this.endDate;
            if (endDate == null) {
                return "";
            }

            result = this.endDate;
        } else {
            result = this.endButton.getText().toString();
        }

        return result;
    }

    /**
     * Dates are read by fixed position: characters 0-1 are the day, 3-4 the month, 6-9 the year. A
     * month "07" becomes 6 because Calendar months start at 0. An empty end date uses today, an
     * empty start date seven days earlier, and a shorter string throws.
     */
    public final void createDatePicker(String tag) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerListener(this, tag);
        Calendar cal = Calendar.getInstance();
        if (tag.equals("ini") && this.startDate.equals("")) {
            cal.add(Calendar.DAY_OF_MONTH, -7);
        }
        // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH (counted from 0) and YEAR, taken
        // after the optional seven-day shift.
        int day = cal.get(5);
        int month = cal.get(2);
        int year = cal.get(1);
        if (tag.equals("ini") && !this.startDate.equals("")) {
            day = Integer.parseInt(this.startDate.substring(0, 2));
            month = Integer.parseInt(this.startDate.substring(3, 5)) - 1;
            year = Integer.parseInt(this.startDate.substring(6, 10));
        } else if (tag.equals("fim") && !this.endDate.equals("")) {
            day = Integer.parseInt(this.endDate.substring(0, 2));
            month = Integer.parseInt(this.endDate.substring(3, 5)) - 1;
            year = Integer.parseInt(this.endDate.substring(6, 10));
        }

        DatePickerDialog picker = new DatePickerDialog(this.context, 2, listener, year, month, day);
        // A tag other than "ini" or "fim" builds a picker that is not kept.
        if (tag.equals("ini")) {
            this.startPicker = picker;
        } else if (tag.equals("fim")) {
            this.endPicker = picker;
        }

    }
}
