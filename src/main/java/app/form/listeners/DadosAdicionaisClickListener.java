/*
 * Handles the additional-data form's buttons by action code. Action 0 opens the camera or gallery
 * picker, and action 1 delegates to saveForm. Any other code checks the PIS number, the mother's
 * name, the reference phone and the attachment, showing each field's error label. Focus moves to
 * the first field that fails. When every check passes, it builds a DadoAdicional, stores it as
 * JSON and opens module "12". Fields this screen does not edit are copied from the activity's
 * earlier additionalData when it exists.
 */
package app.form.listeners;

import app.device.DocumentUtils;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisActivity;
import br.com.midemex.model.DadoAdicional;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class DadosAdicionaisClickListener implements View.OnClickListener {
    public final FormularioDadosAdicionaisActivity activity;
    /**
     * 0 opens the source picker, 1 saves, and any other value runs validation and continues.
     */
    public final int action;
    public DadosAdicionaisClickListener(FormularioDadosAdicionaisActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.showSourceDialog(
                        activity.activity,
                        new ArrayList<>(Arrays.asList(
                                OpcaoAnexo.CAMERA,
                                OpcaoAnexo.GALERIA))
                );
            return;

            case 1:
                activity.saveForm();
            return;

            default:
                // A PIS held in pendingPis, which DadosAdicionaisPhotoCallback.onValueReady
                // assigns, takes priority; the text input is used only when that field is empty.
                String pisNumber = activity.pendingPis.isEmpty() ? activity.pisInput.getText().toString() : activity.pendingPis;

                TextView errorTxt = activity.findViewById(R.id.label_erro_anexo_pis);
                boolean formValidation = true;
                // Keeps only the first failing field, because later checks assign it only while it
                // is still null. Focus therefore goes to the PIS row before the mother's name, and
                // to the mother's name before the phone. A missing attachment never sets it.
                View focusView = null;

                String pis = activity.pendingPis.isEmpty() ? activity.pisInput.getText().toString() : activity.pendingPis;

                if(!DocumentUtils.isValidDocument(TipoDocumento.PIS, pis)){
                    errorTxt.setVisibility(View.VISIBLE);
                    focusView = activity.findViewById(R.id.ll_pis);
                    formValidation = false;
                }else{
                    errorTxt.setVisibility(View.GONE);
                }

                errorTxt = activity.findViewById(R.id.label_nome_mae_no_anexo);
                // Fewer than five characters fails, including spaces, since the text is not
                // trimmed. For example, "Ana" (3) fails and "Maria" (5) passes.
                if (activity.motherNameInput.getText().toString().length() < 5) {
                    errorTxt.setVisibility(View.VISIBLE);
                    if(focusView == null)
                        focusView = activity.motherNameInput;
                    formValidation = false;
                } else {
                    errorTxt.setVisibility(View.GONE);
                }

                errorTxt = activity.findViewById(R.id.label_telefone_referencia_no_anexo);
                // One label serves two errors, so its text is reset on each failure. An empty
                // field shows the required-field message. A non-empty number that the country
                // picker does not accept as complete shows the incomplete-phone message.
                if(AppHelpers.isEditTextEmpty(activity.phoneInput)) {
                    errorTxt.setText(R.string.erro_campo_obrigatorio);
                    errorTxt.setVisibility(View.VISIBLE);
                    if(focusView == null)
                        focusView = activity.phoneInput;
                    formValidation = false;
                }else if (!activity.countryCodePicker.isValidFullNumber()) {
                    errorTxt.setText(
                            activity.getResources().getString(R.string.erro_telefone_incompleto));
                    errorTxt.setVisibility(View.VISIBLE);
                    if(focusView == null)
                        focusView = activity.phoneInput;
                    formValidation = false;
                } else {
                    errorTxt.setVisibility(View.GONE);
                }


                errorTxt = activity.findViewById(R.id.label_foto_personalidade);
                // The bitmap is converted once here, and the attachment passes only with a
                // non-null, non-empty byte array.
                byte[] documentBytes = XmlUtils.bitmapToBytes(activity.documentBitmap);
                if(documentBytes != null && documentBytes.length != 0){
                    errorTxt.setVisibility(View.GONE);
                }else{
                    errorTxt.setVisibility(View.VISIBLE);
                    formValidation = false;
                }

                // Runs whether or not the form is valid. When only the attachment failed, focus
                // stays where it was.
                if(focusView != null) focusView.requestFocus();


                if(formValidation) {
                    DadoAdicional.DadoAdicionalBuilder builder = new DadoAdicional.DadoAdicionalBuilder();

                    // The PIS document carries the number, both parents' names and the captured
                    // URI. The country code is turned into an int with Integer.parseInt, so "55"
                    // becomes 55, and a code that is not all digits would throw
                    // NumberFormatException.
                    builder
                    .setPIS(
                        AppHelpers
                            .newDocumentoBuilder(pisNumber)
                            .setNomeMae(activity.motherNameInput.getText().toString())
                            .setNomePai(activity.fatherNameInput.getText().toString())
                            .setPathDocumento(activity.capturedUri)
                            .build()
                    )
                    .setNrTelefoneReferencia(activity.phoneInput.getText().toString())
                    .setCdPaisTelefoneReferencia(Integer.parseInt(activity.countryCodePicker.getSelectedCountryCode()));

                    // This runs after the typed phone was set, so when additionalData is non-null
                    // the typed reference phone is kept and the other stored fields are copied.
                    if(activity.additionalData != null)
                        builder
                            .setNrTelefoneReferencia(activity.phoneInput.getText().toString())
                            .setDsNacionalidade(activity.additionalData.getDsNacionalidade())
                            .setDsNaturalidade(activity.additionalData.getDsNaturalidade())
                            .setDtNascimento(activity.additionalData.getDtNascimento())
                            .setSexo(activity.additionalData.getSexo())
                            .setNrBeneficioInss(activity.additionalData.getNrBeneficioInss());

                    DadoAdicional dadoAdicional = builder.build();

                    // DadosAdicionaisPt2ClickListener writes this same key. The fields this screen
                    // leaves unset reach the saved record only through the copy from
                    // additionalData above.
                    String jsonDadosCandidatura = activity.gson.toJson(dadoAdicional);
                    activity.preferencesHelper.setPreference(
                            "jsonDadoAdicionalCandidatura",
                            jsonDadosCandidatura
                    );
                    activity.stepTracker.abrirProximoModulo("12");
                }
            return;

        }
    }
}
