package br.com.midemex;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in a list field of the CNH sign-up screen drops the item picked before, so only a pick
 * from the list counts: kind 0 the issuing body, 1 the state, 2 the city.
 */
public final class UsuarioCnhTextWatcher implements TextWatcher {
    public final UsuarioCnhActivity activity;
    public final int kind;

    public UsuarioCnhTextWatcher(UsuarioCnhActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0:
                activity.selectedOrgaoEmissor = null;
                break;
            case 1:
                activity.selectedEstado = null;
                break;
            default:
                activity.selectedCidade = null;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
