/*
 * A mode-selected click handler for FormularioAnttActivity: 0 saves the document, 1 validates and
 * submits, 2 offers camera or gallery, and any other value shows the date picker. Submission
 * checks the number against TipoDocumento.ANTT and requires documentBitmap to convert to a
 * non-empty byte array. Each check shows or hides its own error label. On success,
 * AppHelpers.newDocumentoBuilder builds a Documento carrying the number, capturedUri and the
 * validity text. The Documento is stored as JSON under jsonAnttCandidatura, and then
 * syncCallback.abrirProximoModulo is called. The number comes from cachedNumber when
 * AnttPhotoCallback has set it, otherwise from numberField.
 */
package app.form.listeners;

import app.device.DocumentUtils;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioAnttActivity;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class AnttClickListener implements View.OnClickListener {
    /**
     * Fixed per instance, so each button gets its own listener built with the matching mode.
     */
    public final int mode;
    public final FormularioAnttActivity activity;

    public AnttClickListener(FormularioAnttActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        FormularioAnttActivity FormularioAnttActivity = this.activity;
        switch (mode) {
            case 0:
                FormularioAnttActivity.saveDocument();
                return;
            case 1: {
                // A non-empty cachedNumber replaces the typed number for both validation and
                // storage.
                String number = FormularioAnttActivity.cachedNumber.isEmpty()
                        ? FormularioAnttActivity.numberField.getText().toString()
                        : FormularioAnttActivity.cachedNumber;
                // The validity text is stored as shown in the field and is not checked here.
                String validity = FormularioAnttActivity.validityField.getText().toString();
                TextView numberError = (TextView) FormularioAnttActivity.findViewById(R.id.anttNumberError);
                String numberToCheck = FormularioAnttActivity.cachedNumber.isEmpty()
                        ? FormularioAnttActivity.numberField.getText().toString()
                        : FormularioAnttActivity.cachedNumber;
                // The number and image checks are independent, so a tap with both missing shows
                // both error labels at once.
                boolean valid = true;
                if (!DocumentUtils.isValidDocument(TipoDocumento.ANTT, numberToCheck)) {
                    numberError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    numberError.setVisibility(View.GONE);
                }
                TextView imageError = (TextView) FormularioAnttActivity.findViewById(R.id.anttImageError);
                // A null result and a zero-length array both fail the image check.
                if (XmlUtils.bitmapToBytes(FormularioAnttActivity.documentBitmap) != null
                        && XmlUtils.bitmapToBytes(FormularioAnttActivity.documentBitmap).length != 0) {
                    imageError.setVisibility(View.GONE);
                } else {
                    imageError.setVisibility(View.VISIBLE);
                    valid = false;
                }
                // This branch runs only when every check passed; otherwise no preference is
                // written and the form stays open.
                if (valid) {
                    Documento documento = AppHelpers.newDocumentoBuilder(number)
                            .setPathDocumento(FormularioAnttActivity.capturedUri)
                            .setDataValidade(validity)
                            .build();
                    String json = FormularioAnttActivity.gson.toJson(documento);
                    FormularioAnttActivity.preferencesHelper.setPreference("jsonAnttCandidatura", json);
                    FormularioAnttActivity.syncCallback.abrirProximoModulo("10");
                }
                return;
            }
            case 2:
                FormularioAnttActivity.showSourceDialog(
                        FormularioAnttActivity.activity,
                        new ArrayList<>(Arrays.asList(
                                OpcaoAnexo.CAMERA,
                                OpcaoAnexo.GALERIA)));
                return;
            default:
                FormularioAnttActivity.datePicker.show();
        }
    }
}
