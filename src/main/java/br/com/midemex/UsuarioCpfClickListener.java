/*
 * Reacts to a tap according to the action number fixed at construction, so one class serves three
 * buttons of the CPF screen. The continue path takes the number handed on by the masked field, or
 * the field's raw text if none was handed on, and checks it along with the captured photo. Only
 * when both pass does it store the sign-up object as JSON in preferences and replace this screen
 * with the CNH one.
 */
package br.com.midemex;

import android.content.Intent;
import android.view.View;

import app.device.DocumentUtils;

import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Buttons of the CPF sign-up step. Action 0 takes the document's photo, 1 checks the CPF and its
 * photo and continues to the CNH step, 2 offers camera or gallery for the photo.
 */
public final class UsuarioCpfClickListener implements View.OnClickListener {
    public final UsuarioCpfActivity activity;
    public final int action;

    public UsuarioCpfClickListener(UsuarioCpfActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        UsuarioCpfActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.checkCameraPermission();
                return;
            case 1: {
                // documentNumber is set by the masked field's callback; while it is still empty,
                // the raw field text is validated instead.
                String nrDocumento = activity.documentNumber.isEmpty() ? activity.cpfInput.getText().toString() : activity.documentNumber;
                // Both checks always run, so one tap can show the field error and the photo alert
                // together; valid only gates the save.
                boolean valid = true;
                if (!DocumentUtils.isValidDocument(TipoDocumento.CPF, nrDocumento)) {
                    activity.cpfInput.setError(activity.getString(R.string.msg_valor_invalido));
                    activity.cpfInput.requestFocus();
                    valid = false;
                }
                byte[] foto = XmlUtils.bitmapToBytes(activity.documentBitmap);
                // A null byte array and an empty one both count as no photo.
                if (foto == null || foto.length == 0) {
                    activity.findViewById(R.id.btnTirarFoto).requestFocus();
                    XmlUtils.showAlert(activity, "", activity.getString(R.string.error_field_required), null);
                    valid = false;
                }
                if (valid) {
                    Documento doc = AppHelpers.newDocumentoBuilder(nrDocumento).setPathDocumento(activity.capturedUri).build();
                    activity.dadoCadastro.setCpf(doc);
                    activity.preferencesHelper.setPreference("jsonDadosUsuario", activity.gson.toJson(activity.dadoCadastro));
                    activity.startActivity(new Intent(activity, UsuarioCnhActivity.class));
                    // finish() closes this step, so Back from the CNH screen does not return to
                    // it.
                    activity.finish();
                }
                return;
            }
            default:
                activity.showSourceDialog(activity.activity, new ArrayList<>(Arrays.asList(OpcaoAnexo.CAMERA, OpcaoAnexo.GALERIA)));
        }
    }
}
