/*
 * A click handler for FormularioApoliceSeguroActivity, with the mode choosing the action: 0 saves
 * the document, 1 validates and submits, and any other value opens a camera-or-gallery source
 * dialog. This form has no date picker. Submission validates the number as
 * TipoDocumento.APOLICE_SEGURO and requires an image that converts to a non-empty byte array,
 * showing an error label for each failure. When both pass, a Documento holding only the number and
 * capturedUri is serialized with the activity's Gson under jsonApoliceSeguroCandidatura, and
 * syncCallback.abrirProximoModulo is called. A number set by ApolicePhotoCallback as cachedNumber
 * is used in place of the typed one.
 */
package app.form.listeners;

import app.device.DocumentUtils;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioApoliceSeguroActivity;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class ApoliceClickListener implements android.view.View.OnClickListener {
    /**
     * 0 saves, 1 validates and submits, and every other value opens the source dialog.
     */
    public final int mode;
    public final FormularioApoliceSeguroActivity activity;

    public ApoliceClickListener(
            FormularioApoliceSeguroActivity activity,
            int mode
    ) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        FormularioApoliceSeguroActivity FormularioApoliceSeguroActivity = this.activity;
        switch (mode) {
            case 0:
                FormularioApoliceSeguroActivity.saveDocument();
                return;
            case 1: {
                // The typed number is used only while cachedNumber is empty.
                String number = FormularioApoliceSeguroActivity.cachedNumber.isEmpty()
                        ? FormularioApoliceSeguroActivity.numberField.getText().toString()
                        : FormularioApoliceSeguroActivity.cachedNumber;
                TextView numberError = (TextView) FormularioApoliceSeguroActivity.findViewById(R.id.policyNumberError);
                String numberToCheck = FormularioApoliceSeguroActivity.cachedNumber.isEmpty()
                        ? FormularioApoliceSeguroActivity.numberField.getText().toString()
                        : FormularioApoliceSeguroActivity.cachedNumber;
                // valid starts true and each failing check turns it false. Later checks never turn
                // it back, so one failure is enough to block submission.
                boolean valid = true;
                if (!DocumentUtils.isValidDocument(TipoDocumento.APOLICE_SEGURO, numberToCheck)) {
                    numberError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    numberError.setVisibility(View.GONE);
                }
                TextView imageError = (TextView) FormularioApoliceSeguroActivity.findViewById(R.id.policyImageError);
                // A null conversion result and an empty byte array both count as no image.
                if (XmlUtils.bitmapToBytes(FormularioApoliceSeguroActivity.documentBitmap) != null
                        && XmlUtils.bitmapToBytes(FormularioApoliceSeguroActivity.documentBitmap).length != 0) {
                    imageError.setVisibility(View.GONE);
                } else {
                    imageError.setVisibility(View.VISIBLE);
                    valid = false;
                }
                if (valid) {
                    // Unlike the other document forms, no date is set on this Documento.
                    Documento documento = AppHelpers.newDocumentoBuilder(number)
                            .setPathDocumento(FormularioApoliceSeguroActivity.capturedUri)
                            .build();
                    String json = FormularioApoliceSeguroActivity.gson.toJson(documento);
                    FormularioApoliceSeguroActivity.preferencesHelper.setPreference("jsonApoliceSeguroCandidatura", json);
                    FormularioApoliceSeguroActivity.syncCallback.abrirProximoModulo("5");
                }
                return;
            }
            // Every mode other than 0 and 1 lands here.
            default:
                FormularioApoliceSeguroActivity.showSourceDialog(
                        FormularioApoliceSeguroActivity.activity,
                        new ArrayList<>(Arrays.asList(
                                OpcaoAnexo.CAMERA,
                                OpcaoAnexo.GALERIA)));
        }
    }
}
