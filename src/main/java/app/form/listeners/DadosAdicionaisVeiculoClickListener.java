/*
 * Handles the vehicle-data buttons. Action 0 delegates to salvarDados. Otherwise, for each of the
 * vehicle and Bau trackers whose switch is on, a tracker type and a model must be selected with a
 * code of at least 1; a failure shows that item's error label. Items with no selection are stored
 * as placeholders with code -1 and an empty description. The record also holds four switch flags
 * and is stored as JSON under "jsonDadosAdicionaisVeiculo", then module "16" opens. The selections
 * come from DadosAdicionaisVeiculoSpinnerListener.
 */
package app.form.listeners;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisVeiculoActivity;
import br.com.midemex.model.DadoAdicionalVeiculo;
import br.com.midemex.model.ModeloRastreador;
import br.com.midemex.model.TipoRastreadorVeiculo;

public final class DadosAdicionaisVeiculoClickListener implements View.OnClickListener {
    public final FormularioDadosAdicionaisVeiculoActivity activity;
    public final int action;
    public DadosAdicionaisVeiculoClickListener(FormularioDadosAdicionaisVeiculoActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.salvarDados();
            return;

            default:
                // Stays true unless a checked switch lacks a usable selection.
                boolean formValidation = true;
                // Any failure during the checks is swallowed; the result found so far is kept.
                try{
                    try{
                        TextView labelTipoRastreador =
                            activity.findViewById(
                                    R.id.label_tipo_rastreador_no_anexo_veiculo
                            );

                        // The check applies only while the switch is on. A null selection or a
                        // code below 1 fails, so a code of 0 fails and 1 passes.
                        if(
                            activity.switchRastreador.isChecked() &&
                            (activity.tipoRastreador == null || activity.tipoRastreador.getCdTipoRastreadorVeiculo() < 1)
                        ) {
                            formValidation = false;
                            // This method only ever makes the four error labels visible; none of
                            // them is set back to GONE here.
                            labelTipoRastreador.setVisibility(View.VISIBLE);
                        }

                        TextView labelTipoRastreadorBau = activity.findViewById(R.id.label_tipo_rastreador_bau_no_anexo_veiculo);
                        if(activity.switchRastreadorBau.isChecked() && (activity.tipoRastreadorBau == null || activity.tipoRastreadorBau.getCdTipoRastreadorVeiculo() < 1)){
                            formValidation = false;
                            labelTipoRastreadorBau.setVisibility(View.VISIBLE);
                        }

                        TextView labelModeloRastreador = activity.findViewById(R.id.label_modelo_rastreador_no_anexo_veiculo);
                        if(activity.switchRastreador.isChecked() && (activity.modeloRastreador == null || activity.modeloRastreador.getCdModeloRastreador() < 1)){
                            formValidation = false;
                            labelModeloRastreador.setVisibility(View.VISIBLE);
                        }

                        TextView labelModeloRastreadorBau = activity.findViewById(R.id.label_modelo_rastreador_bau_no_anexo_veiculo);
                        if(activity.switchRastreadorBau.isChecked() && (activity.modeloRastreadorBau == null || activity.modeloRastreadorBau.getCdModeloRastreador() < 1)){
                            formValidation = false;
                            labelModeloRastreadorBau.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception ex){
                        Log.e("dadoAdicionalVeiculo", ex.getMessage());
                    }
                }catch (Throwable ignored){
                }

                if(formValidation) {
                    // A placeholder is used only when nothing was selected. A selection that is
                    // present is kept even if its switch is now off.
                    TipoRastreadorVeiculo tipoRastreador = activity.tipoRastreador != null ?
                        activity.tipoRastreador :
                        new TipoRastreadorVeiculo.TipoRastreadorVeiculoBuilder().setCdTipoRastreadorVeiculo(-1).setDsTipoRastreadorVeiculo("").build();

                    TipoRastreadorVeiculo tipoRastreadorBau = activity.tipoRastreadorBau != null ?
                        activity.tipoRastreadorBau :
                        new TipoRastreadorVeiculo.TipoRastreadorVeiculoBuilder().setCdTipoRastreadorVeiculo(-1).setDsTipoRastreadorVeiculo("").build();

                    ModeloRastreador modeloRastreador = activity.modeloRastreador != null ?
                        activity.modeloRastreador :
                        new ModeloRastreador.ModeloRastreadorBuilder().setCdModeloRastreador(-1).setDsModeloRastreador("").build();

                    ModeloRastreador modeloRastreadorBau = activity.modeloRastreadorBau != null ?
                        activity.modeloRastreadorBau :
                        new ModeloRastreador.ModeloRastreadorBuilder().setCdModeloRastreador(-1).setDsModeloRastreador("").build();

                    // The safe, immobilizer, lock and random-lock flags are stored straight from
                    // their switches, with no check tied to the tracker switches.
                    DadoAdicionalVeiculo dadoAdicionalVeiculo = new DadoAdicionalVeiculo.DadoAdicionalVeiculoBuilder()
                            .setTipoRastreadorVeiculo(tipoRastreador)
                            .setTipoRastreadorBau(tipoRastreadorBau)
                            .setStBauCofre(activity.switchBauCofre.isChecked())
                            .setStBloqueadorVeiculo(activity.switchBloqueador.isChecked())
                            .setStTravaCiltronics(activity.switchTrava.isChecked())
                            .setStFechaduraRandomica(activity.switchFechadura.isChecked())
                            .setModeloRastreador(modeloRastreador)
                            .setModeloRastreadorBau(modeloRastreadorBau)
                            .build();

                    String jsonDadosCandidatura = activity.gson.toJson(dadoAdicionalVeiculo);
                    // Stored before module "16" is requested.
                    activity.preferencesHelper.setPreference("jsonDadosAdicionaisVeiculo", jsonDadosCandidatura);
                    activity.formState.abrirProximoModulo("16");
                }
            return;

        }
    }
}
