/*
 * Shows DateRangeDialogFragment in a plain FragmentActivity with an empty start and an end of
 * 20/03/2026. It then picks 5 March 2026 in the start picker. Both the start button's text and
 * getStartDate must read 05/03/2026.
 */
package br.com.midemex.ui2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.ui2.DateRangeDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The date range of the completed rides: a date picked for the start shows on its button and is the range's start. */
@RunWith(RobolectricTestRunner.class)
public class DateRangeDialogTest {

    @Test
    public void dataInicialEscolhidaVaiParaOBotaoEParaOPeriodo() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The start date is empty and the end date is given as dd/MM/yyyy.
        DateRangeDialogFragment dialog = new DateRangeDialogFragment(activity, "", "20/03/2026", null);
        dialog.show(activity.getSupportFragmentManager(), "range");
        // Runs the main looper so the shown fragment's dialog is created.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20/03/2026", dialog.getEndDate());

        dialog.startButton.performClick();
        DatePickerDialog picker = dialog.startPicker;
        // DatePicker months are zero-based, so month 2 is March: 2026, 2, 5 becomes 05/03/2026.
        picker.updateDate(2026, 2, 5);
        // The positive button hands the chosen date to the picker's listener. The idle after it
        // runs any queued work.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("05/03/2026", dialog.startButton.getText().toString());
        assertEquals("05/03/2026", dialog.getStartDate());
    }
}
