/*
 * Writes a date chosen in a picker dialog as text on one of three buttons of the CNH form. Option
 * 0 fills validadeButton, 1 fills primeiraHabilitacaoButton and any other value fills
 * emissaoButton. CnhFormClickListener later reads that button text back when it builds the
 * Documento and Cnh records.
 */
package app.form.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;

/**
 * Escreve a data escolhida no campo de data indicado pela opcao.
 */
public final class CnhDatePickerListener implements DatePickerDialog.OnDateSetListener {

    private final FormularioCnhActivity activity;
    private final int option;

    public CnhDatePickerListener(FormularioCnhActivity activity, int option){
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        switch (option){

            case 0:
                int a = FormularioCnhActivity.FLAG_NONE;
                // DatePickerDialog counts months from 0, so January arrives as 0 and is passed on
                // as 1. Every branch applies the same shift.
                String dateString = FormularioCnhActivity.formatarData(dayOfMonth, month + 1, year);

                activity.validadeButton.setText(dateString);
                break;

            case 1:
                int b = FormularioCnhActivity.FLAG_NONE;
                String dateString2 = FormularioCnhActivity.formatarData(dayOfMonth, month + 1, year);

                activity.primeiraHabilitacaoButton.setText(dateString2);
                break;

            default:
                int c = FormularioCnhActivity.FLAG_NONE;
                String dateString3 = FormularioCnhActivity.formatarData(dayOfMonth, month + 1, year);

                activity.emissaoButton.setText(dateString3);
                break;
        }
    }
}
