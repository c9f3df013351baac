/*
 * Keeps the vehicle form's chosen vehicle type and fuel type in step with its spinners, choosing
 * the target by action code: 0 for vehicle type, any other value for fuel. RenavamClickHandler
 * reads these selections when it validates and saves.
 */
package app.form.listeners;

import android.view.View;
import android.widget.AdapterView;

import br.com.midemex.formulariosCandidatura.FormularioRenavamActivity;
import br.com.midemex.model.TipoCombustivel;
import br.com.midemex.model.TipoVeiculo;

public final class RenavamSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int action;
    public final FormularioRenavamActivity activity;

    public RenavamSpinnerListener(FormularioRenavamActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // Nothing-selected events are ignored, so the last chosen item stays on the activity.
        switch (action) {
            default:
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FormularioRenavamActivity activity;
        // Each call replaces the earlier selection, so a later choice always overrides an earlier
        // one.
        switch (action) {
            case 0:
                activity = this.activity;
                // position indexes tiposVeiculo directly, so that list must stay in the spinner's
                // item order.
                activity.selectedTipoVeiculo = activity.tiposVeiculo.get(position);
                return;
            default:
                activity = this.activity;
                // Same rule as above: tiposCombustivel must match the fuel spinner's order.
                activity.selectedTipoCombustivel = activity.tiposCombustivel.get(position);
                return;
        }
    }
}
