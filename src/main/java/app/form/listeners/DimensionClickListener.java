/*
 * Handles clicks for the vehicle dimension form. Variant 0 calls salvarDimensao. Any other variant
 * validates the values from edtTara, edtLotacao, edtCapacidadeBau and calcularPesoBruto, showing
 * or hiding each field's error label. When nothing fails, it stores the values as JSON in
 * preferences and then calls formState.abrirProximoModulo with "11". Validation runs only while
 * switchBau is off.
 */
package app.form.listeners;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioDimensaoVeiculoActivity;
import br.com.midemex.model.DimensaoVeiculo;
import br.com.midemex.util.XmlUtils;

public final class DimensionClickListener implements View.OnClickListener {
    public final int variant;

    public final FormularioDimensaoVeiculoActivity activity;

    public DimensionClickListener(FormularioDimensaoVeiculoActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FormularioDimensaoVeiculoActivity activity = this.activity;

        switch (variant) {
            case 0:
                int initialCode = FormularioDimensaoVeiculoActivity.DEFAULT_CODE;

                activity.salvarDimensao();

                break;
            default:
                // These first reads are the values that get saved; the copies read below are used
                // only for the zero checks.
                int tara = XmlUtils.toInt(activity.edtTara.getText().toString());
                // Decimal commas become points before parsing, so "1,5" is read as 1.5.
                float lotacao = XmlUtils.toFloat(activity.edtLotacao.getText().toString().replace(",", "."));
                float pesoBruto = activity.calcularPesoBruto();
                float capacidadeBau = XmlUtils.toFloat(activity.edtCapacidadeBau.getText().toString().replace(",", "."));

                boolean cancel = false;
                View focusView = null;

                // Values read again for validation; a value that could not be read counts as zero
                int taraInformada = 0;
                // All start at zero, so if one read throws, it and every later field keep 0 and
                // are reported as missing.
                float lotacaoInformada = 0f;
                float capacidadeBauInformada = 0f;
                float pesoBrutoInformado = 0f;

                try {

                    taraInformada = XmlUtils.toInt(activity.edtTara.getText().toString());
                    lotacaoInformada = XmlUtils.toFloat(activity.edtLotacao.getText().toString().replace(",", "."));
                    pesoBrutoInformado = activity.calcularPesoBruto();
                    capacidadeBauInformada = XmlUtils.toFloat(activity.edtCapacidadeBau.getText().toString().replace(",", "."));

                } catch (Exception e) {

                    Log.e("dimensaoVeiculo", e.getMessage());

                } finally {

                    // When switchBau is checked, no field is checked, cancel stays false and the
                    // values are saved as read.
                    boolean tipoBau = activity.switchBau.isChecked();

                    if (!tipoBau) {

                        TextView textViewTara = (TextView) activity.findViewById(R.id.dimensao_veiculo_error_tara);

                        // Zero covers both an empty field and one that could not be read.
                        if (taraInformada == 0) {
                            textViewTara.setVisibility(View.VISIBLE);
                            focusView = activity.edtTara;
                            cancel = true;
                        } else {
                            textViewTara.setVisibility(View.GONE);
                        }

                        // Gross weight has no error label of its own; a zero only cancels and may
                        // take focus.
                        if (pesoBrutoInformado == 0.0F) {
                            // focusView keeps the first failing field in check order. With tara
                            // and lotacao both zero, edtTara gets focus.
                            focusView = (focusView == null) ? activity.edtPesoBruto : focusView;
                            cancel = true;
                        }

                        TextView textViewLotacao = (TextView) activity.findViewById(R.id.dimensao_veiculo_error_lotacao);

                        if (lotacaoInformada == 0.0F) {
                            textViewLotacao.setVisibility(View.VISIBLE);
                            focusView = (focusView == null) ? activity.edtLotacao : focusView;
                            cancel = true;
                        } else {
                            textViewLotacao.setVisibility(View.GONE);
                        }


                        TextView textViewCapacidadeBau = (TextView) activity.findViewById(R.id.dimensao_veiculo_error_capcidade_bau);

                        if (capacidadeBauInformada == 0.0F) {
                            textViewCapacidadeBau.setVisibility(View.VISIBLE);
                            focusView = (focusView == null) ? activity.edtCapacidadeBau : focusView;
                            cancel = true;
                        } else {
                            textViewCapacidadeBau.setVisibility(View.GONE);
                        }

                        if (focusView != null) {
                            focusView.requestFocus();
                        }
                    }
                }

                // Saving happens only when no check set cancel.
                if (!cancel) {

                    DimensaoVeiculo dimensaoVeiculo = new DimensaoVeiculo.DimensaoVeiculoBuilder()
                            .setVlCapacidadeBau(capacidadeBau)
                            .setVlLotacao(lotacao)
                            .setVlPesoBruto(pesoBruto)
                            .setVlTara(tara)
                            .build();

                    // The builder receives the first-read values, not the validation copies.
                    String json = activity.gson.toJson(dimensaoVeiculo);

                    // The JSON is stored under the key jsonDimensaoVeiculoCandidatura before
                    // moving on.
                    activity.preferencesHelper.setPreference("jsonDimensaoVeiculoCandidatura", json);

                    // Reached only after the preference write, so the next module runs with the
                    // dimension data already stored.
                    activity.formState.abrirProximoModulo("11");
                }

                break;
        }
    }
}
