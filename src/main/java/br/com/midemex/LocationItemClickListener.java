/*
 * Stores the tapped entry on the activity by list position: mode 0 reads estados into
 * selectedEstado, and any other mode reads cidades into selectedCidade. The position indexes those
 * lists directly, so they must stay in the adapter's order, or the wrong item is chosen or
 * IndexOutOfBoundsException is thrown.
 */
package br.com.midemex;

import android.view.View;
import android.widget.AdapterView;

import br.com.midemex.model.Cidade;
import br.com.midemex.model.Estado;

/**
 * Atribui o estado ou a cidade escolhidos na lista da UsuarioEnderecoActivity.
 */
public final class LocationItemClickListener implements AdapterView.OnItemClickListener {

    public final int mode; // 0 = estado, demais = cidade
    public final UsuarioEnderecoActivity activity;

    public LocationItemClickListener(UsuarioEnderecoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                activity.selectedEstado = activity.estados.get(position);
                break;
            default:
                activity.selectedCidade = activity.cidades.get(position);
                break;
        }
    }
}
