/*
 * Handles the second additional-data page by action code. Action 0 shows the date picker, and
 * action 1 delegates to saveForm. Any other code checks nationality, birthplace and the INSS
 * benefit number, then builds a DadoAdicional from this page's fields. The reference phone,
 * country code and a copy of the PIS come from the earlier additionalData. The record is stored
 * under the same preference key as the first page, and module "15" opens next.
 */
package app.form.listeners;

import app.device.DocumentUtils;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisPt2Activity;
import br.com.midemex.model.DadoAdicional;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;

public final class DadosAdicionaisPt2ClickListener implements View.OnClickListener {
    public final FormularioDadosAdicionaisPt2Activity activity;
    /**
     * 0 opens the birth-date picker, 1 saves, and any other value validates and continues.
     */
    public final int action;
    public DadosAdicionaisPt2ClickListener(FormularioDadosAdicionaisPt2Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.datePickerDialog.show();
                return;

            case 1:
                activity.saveForm();
                return;

            default:
                TextView labelNationality =
                    activity.findViewById(
                        R.id.label_nacionalidade_no_anexo
                    );
                boolean formValidation = true;
                int inputLength =
                    activity.nationalityInput
                        .getText()
                        .toString()
                        .length();

                // Fewer than two characters fails, so a single letter is rejected and "BR" passes.
                if (inputLength < 2) {
                    labelNationality.setVisibility(View.VISIBLE);
                    formValidation = false;
                } else {
                    labelNationality.setVisibility(View.GONE);
                }

                TextView labelNaturality =
                    activity.findViewById(
                        R.id.label_naturalidade_no_anexo
                    );
                String string = activity.naturalityInput.getText().toString();
                // Birthplace follows the same rule: at least two characters, untrimmed.
                if (string.length() < 2) {
                    labelNaturality.setVisibility(View.VISIBLE);
                    formValidation = false;
                } else {
                    labelNaturality.setVisibility(View.GONE);
                }

                TextView labelInss =
                    activity.findViewById(
                        R.id.label_beneficio_inss
                    );
                // A number held in inssNumber wins over the typed text. The same string that is
                // validated here is later stored in the record.
                String documentNumber =
                    activity.inssNumber.isEmpty() ? activity.inssInput.getText().toString() : activity.inssNumber;

                if(!DocumentUtils.isValidDocument(TipoDocumento.BENEFICIO_INSS, documentNumber)){
                    labelInss.setVisibility(View.VISIBLE);
                    formValidation = false;
                }else{
                    labelInss.setVisibility(View.GONE);
                }

                if(formValidation) {
                    DadoAdicional.DadoAdicionalBuilder builder = new DadoAdicional.DadoAdicionalBuilder();

                    // A new Documento is built only when both additionalData and its PIS are
                    // present; otherwise this is null. Only the mother's name, father's name, path
                    // and number are copied into it.
                    Documento documento = activity.additionalData != null ?
                        !(activity.additionalData.getPis() == null) ?
                            new Documento.DocumentoBuilder()
                                    .setNomeMae(activity.additionalData.getPis().getNomeMae())
                                    .setNomePai(activity.additionalData.getPis().getNomePai())
                                    .setPathDocumento(activity.additionalData.getPis().getPathDocumento())
                                    .setNrDocumento(activity.additionalData.getPis().getNrDocumento())
                                    .build()
                        : null
                    : null;

                    // The birth date is stored as the text currently shown on the date button, and
                    // the gender as the selected spinner item's string form.
                    builder.setDsNacionalidade(activity.nationalityInput.getText().toString())
                        .setDsNaturalidade(activity.naturalityInput.getText().toString())
                        .setDtNascimento(activity.birthDateButton.getText().toString())
                        .setSexo(activity.genderSpinner.getSelectedItem().toString())
                        .setNrBeneficioInss(documentNumber);

                    // Without additionalData, the reference phone, country code and PIS stay unset
                    // in the record. The documento computed above is null in that case anyway.
                    if(activity.additionalData != null)
                        builder.setNrTelefoneReferencia(activity.additionalData.getNrTelefoneReferencia())
                                .setCdPaisTelefoneReferencia(activity.additionalData.getCdPaisTelefoneReferencia())
                                .setPIS(documento);

                    DadoAdicional dadoAdicionalPt2 = builder.build();

                    // Replaces the value that DadosAdicionaisClickListener wrote under this key.
                    // The first page's phone and PIS survive only through the copy from
                    // additionalData.
                    String jsonDadosCandidatura = activity.gson.toJson(dadoAdicionalPt2);
                    activity.preferencesHelper.setPreference(
                            "jsonDadoAdicionalCandidatura",
                            jsonDadosCandidatura
                    );
                    activity.stepTracker.abrirProximoModulo("15");
                }
        }

    }
}
