/*
 * Applies a parsed list to FormularioRgActivity on the UI thread. Mode 0 refills estados and hands
 * it to adapterEstado; any other mode refills cidades for adapterCidade. RgListLoader posts it
 * after parsing.
 */
package app.form.listeners;

import br.com.midemex.formulariosCandidatura.FormularioRgActivity;

import java.util.ArrayList;

public final class RgListUpdater implements Runnable {
    public final int mode;
    public final FormularioRgActivity activity;
    public final ArrayList items;

    public RgListUpdater(FormularioRgActivity activity, ArrayList data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = data;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        FormularioRgActivity FormularioRgActivity = this.activity;
        ArrayList data = this.items;
        switch (mode) {
            case 0:
                // Clearing and refilling the activity's own list keeps position lookups in
                // RgSpinnerItemListener aligned with the items passed to the adapter. An empty
                // data list simply leaves estados empty.
                FormularioRgActivity.estados.clear();
                FormularioRgActivity.estados.addAll(data);
                FormularioRgActivity.adapterEstado.replaceItems(FormularioRgActivity.estados);
                break;
            default:
                FormularioRgActivity.cidades.clear();
                FormularioRgActivity.cidades.addAll(data);
                FormularioRgActivity.adapterCidade.replaceItems(FormularioRgActivity.cidades);
        }
    }
}
