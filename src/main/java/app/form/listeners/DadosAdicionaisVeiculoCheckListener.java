/*
 * Shows or hides a pair of tracker rows when a switch changes. Action 0 drives the vehicle
 * tracker-type and model rows; any other code drives the Bau pair. Hiding uses GONE, which removes
 * the rows from the layout. Validation in DadosAdicionaisVeiculoClickListener reads
 * switchRastreador and switchRastreadorBau, not the visibility of these rows.
 */
package app.form.listeners;

import android.view.View;
import android.widget.CompoundButton;

import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisVeiculoActivity;

public final class DadosAdicionaisVeiculoCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FormularioDadosAdicionaisVeiculoActivity activity;
    /**
     * 0 means the vehicle tracker rows, and every other value means the Bau rows.
     */
    public final int action;
    public DadosAdicionaisVeiculoCheckListener(FormularioDadosAdicionaisVeiculoActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (action) {
            case 0:
                // Both rows of the pair always change together, visible when checked and gone when
                // unchecked.
                if(isChecked){
                    activity.layoutRastreador.setVisibility(View.VISIBLE);
                    activity.layoutModelo.setVisibility(View.VISIBLE);
                }else {
                    activity.layoutRastreador.setVisibility(View.GONE);
                    activity.layoutModelo.setVisibility(View.GONE);
                }
            return;

            default:
                // Same rule for the Bau pair.
                if(isChecked){
                    activity.layoutRastreadorBau.setVisibility(View.VISIBLE);
                    activity.layoutModeloBau.setVisibility(View.VISIBLE);
                } else {
                    activity.layoutRastreadorBau.setVisibility(View.GONE);
                    activity.layoutModeloBau.setVisibility(View.GONE);
                }
        }
    }
}
