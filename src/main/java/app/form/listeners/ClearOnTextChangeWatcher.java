/*
 * Clears the form activity's chosen state or city object whenever the matching text field changes,
 * so a value picked earlier cannot outlive edited text. The action code picks the target: 0 clears
 * estado and any other value clears cidade. Only onTextChanged does any work.
 */
package app.form.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;

public final class ClearOnTextChangeWatcher implements TextWatcher {
    public final int action;
    public final FormularioEnderecoActivity activity;

    public ClearOnTextChangeWatcher(FormularioEnderecoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (action) {
            default:
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        FormularioEnderecoActivity activity;
        // This runs on every edit, even one that restores the same text, so the object stays null
        // until something else in the activity sets it again.
        switch (action) {
            case 0:
                activity = this.activity;
                if (activity.estado != null) {
                    activity.estado = null;
                }
                return;
            default:
                activity = this.activity;
                if (activity.cidade != null) {
                    activity.cidade = null;
                }
                return;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (action) {
            default:
        }
    }
}
