/*
 * Handles the CPF form's buttons, choosing what to do from the action code fixed at construction.
 * Action 0 hands off to the activity's own save. Action 1 checks the CPF number and the attached
 * image and shows or hides an error label for each. When both checks pass, it stores the document
 * as JSON in preferences and opens module "1". Any other code opens a picker that offers camera or
 * gallery as the attachment source.
 */
package app.form.listeners;

import app.device.DocumentUtils;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioCpfActivity;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class CpfFormClickListener implements View.OnClickListener {
    public final FormularioCpfActivity activity;
    /**
     * Selects the branch in onClick: 0 saves, 1 validates and continues, and every other value
     * opens the attachment source picker.
     */
    public final int action;
    public CpfFormClickListener(FormularioCpfActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                activity.salvarCpf();
            return;

            case 1:
                // A number already held in documentoNumero, which CpfPhotoCallback.onValueReady
                // assigns, wins over the typed text. The input is read only when that field is the
                // empty string.
                String documentNumbe = activity.documentoNumero.isEmpty() ? activity.documentoInput.getText().toString() : activity.documentoNumero;

                TextView errorTipoDocumento = activity.findViewById(R.id.label_erro_numero_documento);
                // Starts true and each failed check clears it, so every check still runs and every
                // error label is refreshed before the decision.
                boolean isValid = true;

                String doc = activity.documentoNumero.isEmpty() ? activity.documentoInput.getText().toString() : activity.documentoNumero;

                if(!DocumentUtils.isValidDocument(TipoDocumento.CPF, doc)){
                    errorTipoDocumento.setVisibility(View.VISIBLE);
                    isValid = false;
                }else{
                    errorTipoDocumento.setVisibility(View.GONE);
                }

                errorTipoDocumento = activity.findViewById(R.id.label_erro_anexo);
                // The attachment counts as present only when the bitmap converts to a non-null
                // byte array with at least one byte.
                if(XmlUtils.bitmapToBytes(activity.documentBitmap) != null && XmlUtils.bitmapToBytes(activity.documentBitmap).length != 0){
                    errorTipoDocumento.setVisibility(View.GONE);
                }else{
                    errorTipoDocumento.setVisibility(View.VISIBLE);
                    isValid = false;
                }

                // Nothing is saved and the screen stays open unless both the number check and the
                // attachment check passed.
                if(isValid) {
                    Documento documento = AppHelpers
                            .newDocumentoBuilder(documentNumbe)
                            .setPathDocumento(activity.capturedUri)
                            .build();

                    // The preference is written before the next module is requested, so the stored
                    // JSON is in place when "1" opens.
                    String jsonDadosCandidatura = activity.gson.toJson(documento);
                    activity.preferencesHelper.setPreference("jsonCpfCandidatura", jsonDadosCandidatura);
                    activity.formHelper.abrirProximoModulo("1");
                }
            return;

            default:
                activity.showSourceDialog(
                        activity.activity,
                        new ArrayList<>(Arrays.asList(
                                OpcaoAnexo.CAMERA,
                                OpcaoAnexo.GALERIA)
                        )
                );
            return;

        }
    }
}
