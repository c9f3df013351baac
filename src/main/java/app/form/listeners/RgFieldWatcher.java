/*
 * Clears a previously picked list item on FormularioRgActivity whenever its matching text field
 * changes, so a selection does not outlive edits to its text. Mode 0 clears estado, 1 clears
 * cidade, and any other value clears orgaoEmissorCNHBd. RgSpinnerItemListener sets these fields on
 * a pick, and RgFormClickListener looks them up from the typed text when they are null.
 */
package app.form.listeners;

import android.text.Editable;

import br.com.midemex.formulariosCandidatura.FormularioRgActivity;

public final class RgFieldWatcher implements android.text.TextWatcher {
    public final int mode;
    public final FormularioRgActivity activity;

    public RgFieldWatcher(FormularioRgActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Only onTextChanged reacts to edits
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
        // Only onTextChanged reacts to edits
    }

    /**
     * Runs on every change of the watched text; the change offsets and counts are ignored.
     */
    @Override
    public final void onTextChanged(CharSequence charsequence, int arg, int arg1, int arg2) {
        int i = this.mode;
        FormularioRgActivity FormularioRgActivity = this.activity;
        switch (i) {
            case 0:
                // Resetting to null here makes RgFormClickListener resolve estado from the current
                // text on submit.
                if (FormularioRgActivity.estado != null) {
                    FormularioRgActivity.estado = null;
                }
                break;
            case 1:
                if (FormularioRgActivity.cidade != null) {
                    FormularioRgActivity.cidade = null;
                }
                break;
            default:
                if (FormularioRgActivity.orgaoEmissorCNHBd != null) {
                    FormularioRgActivity.orgaoEmissorCNHBd = null;
                }
        }
    }
}
