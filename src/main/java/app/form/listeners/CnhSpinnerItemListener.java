/*
 * Stores the item picked from a list into the CNH activity. Option 0 sets estado, 1 sets cidade
 * and any other value sets orgaoEmissor.
 */
package app.form.listeners;

import android.view.View;
import android.widget.AdapterView;

import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;

/**
 * Guarda o estado, a cidade ou o orgao emissor escolhido na lista.
 */
public final class CnhSpinnerItemListener implements AdapterView.OnItemClickListener {

    private final FormularioCnhActivity activity;
    private final int option;

    public CnhSpinnerItemListener(FormularioCnhActivity activity, int option){
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        switch (option){
            case 0:

                // position indexes the activity's list directly, so the adapter must show items in
                // the same order as that list. For estados and cidades, CnhListLoader fills both
                // from the same list.
                activity.estado = activity.estados.get(position);

                break;

            case 1:

                activity.cidade = activity.cidades.get(position);

                break;

            default:
                activity.orgaoEmissor = activity.orgaos.get(position);
                break;
        }
    }
}
