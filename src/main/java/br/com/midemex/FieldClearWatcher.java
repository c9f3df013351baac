/*
 * Forgets an earlier pick on UsuarioEnderecoActivity as soon as the user edits the matching text
 * field, so typed text no longer counts as that pick. Mode 0 resets selectedEstado and every other
 * mode resets selectedCidade. The before and after callbacks go to empty handlers, so
 * onTextChanged is the one callback with an effect.
 */
package br.com.midemex;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldClearWatcher implements TextWatcher {
    public final int mode;
    public final UsuarioEnderecoActivity activity;

    public FieldClearWatcher( UsuarioEnderecoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private void processChange(int start, int before, int count, CharSequence text) {
        // NO-OP
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only modes 0 and 1 are routed here, and both targets do nothing.
        switch (mode) {
            case 0: {
                processEditable(s);
                return;
            }

            case 1: {
                reviewEditable(s);
                return;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (this.mode) {
            case 0:
                processChange(start, count, after, s);
                return;

            case 1:
                reviewChange(start, count, after, s);
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // editing the text drops the selection made before
        switch (mode) {
            case 0:
                // Mode 0 clears selectedEstado on every change, even when the edit puts back the
                // same text.
                if (activity.selectedEstado != null) {
                    activity.selectedEstado = null;
                }
                return;

            // Any mode other than 0, not just 1, falls here and clears selectedCidade.
            default:
                if (activity.selectedCidade != null) {
                    activity.selectedCidade = null;
                }
                return;
        }
    }

    private void reviewEditable(Editable s) {
        // NO-OP
    }

    private void reviewChange(int start, int before, int count, CharSequence s) {
        // NO-OP
    }

    private void processEditable(Editable s) {
        // NO-OP
    }
}
