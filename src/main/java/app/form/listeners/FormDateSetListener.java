/*
 * Fills a date field from a DatePicker result, with the mode choosing the form. Mode 0 casts to
 * FormularioAntecedentesPenaisActivity and writes issueDateField. Any other mode casts to
 * FormularioDadosAdicionaisPt2Activity and writes birthDateButton. Each branch formats with its
 * own form's static formatDate.
 */
package app.form.listeners;

import android.widget.DatePicker;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.formulariosCandidatura.FormularioAntecedentesPenaisActivity;
import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisPt2Activity;

public final class FormDateSetListener implements android.app.DatePickerDialog.OnDateSetListener {
    public final int mode;
    public final DocumentCaptureActivity activity;

    public FormDateSetListener(DocumentCaptureActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker datepicker, int y, int m, int d) {
        int mode = this.mode;
        DocumentCaptureActivity DocumentCaptureActivity = this.activity;
        switch (mode) {
            case 0:
                // The picker's month is zero-based, so m + 1 gives the calendar month; a picked
                // index of 0 is passed as 1.
                String date = FormularioAntecedentesPenaisActivity.formatDate(d, m + 1, y);
                ((FormularioAntecedentesPenaisActivity) DocumentCaptureActivity).issueDateField.setText(date);
                break;
            default:
                date = FormularioDadosAdicionaisPt2Activity.formatDate(d, m + 1, y);
                ((FormularioDadosAdicionaisPt2Activity) DocumentCaptureActivity).birthDateButton.setText(date);
                break;
        }
    }
}
