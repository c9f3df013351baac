/*
 * Copies a spinner's selection into the activity field chosen by the action code. Action 0 sets
 * the vehicle tracker type, 1 the Bau tracker type, 2 the vehicle model, and any other code the
 * Bau model. Both type spinners index tiposRastreador and both model spinners index
 * modelosRastreador. Each list's order must therefore match its spinners' item order.
 */
package app.form.listeners;

import android.view.View;
import android.widget.AdapterView;

import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisVeiculoActivity;

public final class DadosAdicionaisVeiculoSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final FormularioDadosAdicionaisVeiculoActivity activity;
    public final int action;
    public DadosAdicionaisVeiculoSpinnerListener(FormularioDadosAdicionaisVeiculoActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (action) {
            case 0:
                // The position is used directly as the list index, so position 0 picks the list's
                // first element.
                activity.tipoRastreador = activity.tiposRastreador.get(position);
            return;

            case 1:
                activity.tipoRastreadorBau = activity.tiposRastreador.get(position);
            return;

            case 2:
                activity.modeloRastreador = activity.modelosRastreador.get(position);
            return;

            default:
                activity.modeloRastreadorBau = activity.modelosRastreador.get(position);
            return;

        }
    }

    /**
     * Leaves the earlier selection in place, so DadosAdicionaisVeiculoClickListener still sees the
     * last chosen item or null.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
