/*
 * Closes the given dialog when a view is tapped; kind 0 and every other kind both dismiss it,
 * differing only in which activity's static field is read first.
 */
package br.com.midemex;

import android.app.Dialog;
import android.view.View;

import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;

public final class DialogDismissListener2 implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public DialogDismissListener2(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog d = this.dialog;
        switch (this.kind) {
            case 0:
                int unused = UsuarioCnhActivity.defaultMode;
                d.dismiss();
                break;
            default:
                int unused2 = FormularioCnhActivity.FLAG_NONE;
                d.dismiss();
                break;
        }
    }
}
