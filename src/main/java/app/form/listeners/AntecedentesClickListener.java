/*
 * One click handler serves several controls of FormularioAntecedentesPenaisActivity, and the mode
 * given at construction picks the action. The actions are: save the document, validate and submit,
 * open a camera-or-gallery source dialog, or show the date picker. Submission reads the activity's
 * shared state (cachedNumber, numberField, issueDateField, documentBitmap and capturedUri) and
 * checks the number with DocumentUtils and the image with XmlUtils. Only when both checks pass
 * does it serialize a Documento with the activity's Gson into the preference
 * jsonAntecedentesPenaisCandidatura and ask syncCallback to open the next module. cachedNumber is
 * filled by AntecedentesPhotoCallback.onValueReady.
 */
package app.form.listeners;

import app.device.DocumentUtils;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioAntecedentesPenaisActivity;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class AntecedentesClickListener implements View.OnClickListener {
    /**
     * Action selector for onClick: 0 saves, 1 validates and submits, 2 opens the attachment source
     * dialog, and any other value shows the date picker.
     */
    public final int mode;
    public final FormularioAntecedentesPenaisActivity activity;

    public AntecedentesClickListener(
            FormularioAntecedentesPenaisActivity activity,
            int mode
    ) {
       this.mode = mode;
       this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        FormularioAntecedentesPenaisActivity FormularioAntecedentesPenaisActivity = this.activity;
        switch (mode) {
            case 0:
                FormularioAntecedentesPenaisActivity.saveDocument();
                return;
            case 1: {
                // A non-empty cachedNumber takes priority over the typed text. When cachedNumber
                // is empty, the text in numberField is what gets validated and stored.
                String number = FormularioAntecedentesPenaisActivity.cachedNumber.isEmpty()
                        ? FormularioAntecedentesPenaisActivity.numberField.getText().toString()
                        : FormularioAntecedentesPenaisActivity.cachedNumber;
                String issueDate = FormularioAntecedentesPenaisActivity.issueDateField.getText().toString();
                TextView numberError = (TextView) FormularioAntecedentesPenaisActivity.findViewById(R.id.numberError);
                String numberToCheck = FormularioAntecedentesPenaisActivity.cachedNumber.isEmpty()
                        ? FormularioAntecedentesPenaisActivity.numberField.getText().toString()
                        : FormularioAntecedentesPenaisActivity.cachedNumber;
                // Both checks below always run, so every tap updates both error labels. valid
                // stays true only if neither check fails.
                boolean valid = true;
                if (!DocumentUtils.isValidDocument(TipoDocumento.ANTECEDENTES_PENAIS, numberToCheck)) {
                    numberError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    numberError.setVisibility(View.GONE);
                }
                TextView imageError = (TextView) FormularioAntecedentesPenaisActivity.findViewById(R.id.imageError);
                // Either a null byte array or an empty one counts as no image attached.
                if (XmlUtils.bitmapToBytes(FormularioAntecedentesPenaisActivity.documentBitmap) != null
                        && XmlUtils.bitmapToBytes(FormularioAntecedentesPenaisActivity.documentBitmap).length != 0) {
                    imageError.setVisibility(View.GONE);
                } else {
                    imageError.setVisibility(View.VISIBLE);
                    valid = false;
                }
                // While any check fails, nothing is stored and the module does not advance; the
                // error labels are the only feedback.
                if (valid) {
                    Documento documento = new Documento.DocumentoBuilder()
                            .setNrDocumento(number)
                            .setDataEmissao(issueDate)
                            .setPathDocumento(FormularioAntecedentesPenaisActivity.capturedUri)
                            .build();
                    String json = FormularioAntecedentesPenaisActivity.gson.toJson(documento);
                    FormularioAntecedentesPenaisActivity.preferencesHelper.setPreference("jsonAntecedentesPenaisCandidatura", json);
                    FormularioAntecedentesPenaisActivity.syncCallback.abrirProximoModulo("6");
                }
                return;
            }
            case 2:
                // The picker offers exactly two sources, camera and gallery.
                FormularioAntecedentesPenaisActivity.showSourceDialog(
                        FormularioAntecedentesPenaisActivity.activity,
                        new ArrayList<>(Arrays.asList(
                                OpcaoAnexo.CAMERA,
                                OpcaoAnexo.GALERIA)));
                return;
            default:
                FormularioAntecedentesPenaisActivity.datePicker.show();
        }
    }
}
