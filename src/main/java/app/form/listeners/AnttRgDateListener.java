/*
 * Writes a picked date into one of two forms, with the mode choosing which. Mode 0 treats the
 * activity as FormularioAnttActivity and fills validityField with a day/month/year string built
 * here. Any other mode treats it as FormularioRgActivity and fills btnDtEmissao through
 * FormularioRgActivity.formatDate. The mode and activity type must be paired by the caller, since
 * each branch casts.
 */
package app.form.listeners;

import android.widget.DatePicker;

import strings.StringUtils2;
import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.formulariosCandidatura.FormularioAnttActivity;
import br.com.midemex.formulariosCandidatura.FormularioRgActivity;

public final class AnttRgDateListener implements android.app.DatePickerDialog.OnDateSetListener {
    public final int mode;
    public final DocumentCaptureActivity activity;

    public AnttRgDateListener(DocumentCaptureActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker datepicker, int year, int month, int day) {
        int mode = this.mode;
        DocumentCaptureActivity DocumentCaptureActivity = this.activity;
        switch (mode) {
            case 0: {
                FormularioAnttActivity anttActivity = (FormularioAnttActivity) DocumentCaptureActivity;
                // DatePicker months are zero-based, so one is added before display. Index 0
                // becomes 1 and shows as 01; index 10 becomes 11 and shows as 11. The day is left
                // unpadded, so day 5 shows as 5.
                int displayMonth = month + 1;
                // Only the month is padded to two digits
                String validity = day + "/"
                        + (displayMonth < 10 ? StringUtils2.concat("0", Integer.toString(displayMonth)) : Integer.toString(displayMonth))
                        + "/" + year;
                anttActivity.validityField.setText(validity);
                break;
            }
            default: {
                FormularioRgActivity rgActivity = (FormularioRgActivity) DocumentCaptureActivity;
                // Here too the zero-based month is shifted by one before formatting.
                String issueDate = FormularioRgActivity.formatDate(day, month + 1, year);
                rgActivity.btnDtEmissao.setText(issueDate);
            }
        }
    }
}
