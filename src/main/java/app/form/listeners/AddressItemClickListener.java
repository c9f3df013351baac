/*
 * On a list click, copies the item at the clicked position into FormularioEnderecoActivity.
 * Variant 0 takes it from estados into estado, and any other variant takes it from cidades into
 * cidade.
 */
package app.form.listeners;

import android.view.View;
import android.widget.AdapterView;

import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;
import br.com.midemex.model.Cidade;
import br.com.midemex.model.Estado;

public final class AddressItemClickListener implements AdapterView.OnItemClickListener {
    public final int variant;

    public final FormularioEnderecoActivity activity;

    public AddressItemClickListener(FormularioEnderecoActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        FormularioEnderecoActivity activity = this.activity;

        switch (variant) {
            case 0:
                // position indexes the backing list directly, so the adapter must show estados in
                // the same order. A position past the list's end throws IndexOutOfBoundsException.
                activity.estado = (Estado) activity.estados.get(position);
                break;
            default:
                activity.cidade = (Cidade) activity.cidades.get(position);
                break;
        }
    }

}
