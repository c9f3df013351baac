package app.form.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import br.com.midemex.UsuarioCnhActivity;
import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;

/**
 * CNH category spinner: keeps the chosen category. Kind 1 is the sign-up CNH screen, kind 3 the
 * candidature CNH form; the position indexes the screen's categorias list.
 */
public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Activity activity;

    public ItemSelectedListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 1) {
            UsuarioCnhActivity form = (UsuarioCnhActivity) activity;
            form.categoria = form.categorias.get(position);
        } else {
            FormularioCnhActivity form = (FormularioCnhActivity) activity;
            form.categoria = form.categorias.get(position);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
