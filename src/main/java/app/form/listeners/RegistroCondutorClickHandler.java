/*
 * Handles the driver registration form's buttons by action code: 0 goes back, 1 saves, and any
 * other value opens a camera-or-gallery picker. Saving requires the document bitmap to serialize
 * to a non-empty byte array. A Documento holding only the captured URI is then stored as JSON
 * under jsonRegistroCondutorCandidatura, and module "13" opens.
 */
package app.form.listeners;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioRegistroCondutorActivityInterface;
import br.com.midemex.model.Documento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class RegistroCondutorClickHandler implements View.OnClickListener {
    public final int action;
    public final FormularioRegistroCondutorActivityInterface activity;

    public RegistroCondutorClickHandler(FormularioRegistroCondutorActivityInterface activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FormularioRegistroCondutorActivityInterface activity = this.activity;
        switch (this.action) {
            case 0:
                activity.goBack();
                return;
            case 1:
                boolean valid;
                TextView textErrorImage = activity.findViewById(R.id.textErrorImageRegistroCondutor);
                // Serializing the bitmap is the presence test: null or zero bytes shows the error
                // label and blocks saving.
                byte[] imagem = XmlUtils.bitmapToBytes(activity.documentBitmap);
                if (imagem == null || imagem.length == 0) {
                    textErrorImage.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    textErrorImage.setVisibility(View.GONE);
                    valid = true;
                }
                if (valid) {
                    // Only the image path goes into the JSON; the bytes computed above are used
                    // just for the check.
                    String documentoJson = activity.gson.toJson(new Documento.DocumentoBuilder().setPathDocumento(activity.capturedUri).build());
                    activity.preferencesHelper.setPreference("jsonRegistroCondutorCandidatura", documentoJson);
                    activity.stepTracker.abrirProximoModulo("13");
                }
                // On failure nothing is saved and no field is focused; only the label changes.
                return;
            default:
                activity.showSourceDialog(activity.activity, new ArrayList(Arrays.asList(new OpcaoAnexo[]{OpcaoAnexo.CAMERA, OpcaoAnexo.GALERIA})));
                return;
        }
    }
}
