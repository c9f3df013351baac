/*
 * Records the item the user picks from a list on FormularioRgActivity, by position. Mode 0 copies
 * from estados into estado, 1 from cidades into cidade, and any other mode from orgaoEmissorCNH
 * into orgaoEmissorCNHBd. position must index the matching activity list, which RgListUpdater
 * refills for estados and cidades. RgFormClickListener stores these picks in the Rg and skips its
 * text lookup when they are set.
 */
package app.form.listeners;

import android.view.View;
import android.widget.AdapterView;

import br.com.midemex.formulariosCandidatura.FormularioRgActivity;
import br.com.midemex.model.Cidade;
import br.com.midemex.model.Estado;
import br.com.midemex.model.OrgaoEmissorCNH;

public final class RgSpinnerItemListener implements android.widget.AdapterView.OnItemClickListener {
    public final int mode;
    public final FormularioRgActivity activity;

    public RgSpinnerItemListener(FormularioRgActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        int mode = this.mode;
        FormularioRgActivity FormularioRgActivity = this.activity;
        switch (mode) {
            case 0:
                // Set directly without a bounds check, so position must be valid for estados.
                FormularioRgActivity.estado = FormularioRgActivity.estados.get(position);
                break;
            case 1:
                FormularioRgActivity.cidade = FormularioRgActivity.cidades.get(position);
                break;
            default:
                FormularioRgActivity.orgaoEmissorCNHBd = FormularioRgActivity.orgaoEmissorCNH.get(position);
                break;
        }
    }
}
