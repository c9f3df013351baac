/*
 * Handles the toxicology exam form's buttons by action code: 0 goes back, 1 saves, and any other
 * value offers camera or gallery. The only rule is that the document bitmap serializes to a
 * non-empty byte array. A Documento holding just the captured URI is then saved as JSON under
 * jsonExameToxicologicoCandidatura, and module "8" opens.
 */
package app.form.listeners;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioExameToxicologicoActivity;
import br.com.midemex.model.Documento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class ExameToxicologicoClickHandler implements View.OnClickListener {
    public final int action;
    public final FormularioExameToxicologicoActivity activity;

    public ExameToxicologicoClickHandler(FormularioExameToxicologicoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FormularioExameToxicologicoActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.goBack();
                return;
            case 1:
                boolean valid;
                TextView textErrorImage = activity.findViewById(R.id.textErrorImageExameToxicologico);
                // The bitmap is tested by serializing it, and a null result or zero bytes means no
                // usable image was attached.
                byte[] imagem = XmlUtils.bitmapToBytes(activity.documentBitmap);
                if (imagem == null || imagem.length == 0) {
                    textErrorImage.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    textErrorImage.setVisibility(View.GONE);
                    valid = true;
                }
                if (valid) {
                    // Only the image path is stored; the bytes computed above serve just the
                    // presence check.
                    String jsonDocumento = activity.gson.toJson(new Documento.DocumentoBuilder().setPathDocumento(activity.capturedUri).build());
                    activity.preferencesHelper.setPreference("jsonExameToxicologicoCandidatura", jsonDocumento);
                    activity.stepTracker.abrirProximoModulo("8");
                }
                // When the image is missing, the form stays open with the error label shown.
                return;
            default:
                activity.showSourceDialog(activity.activity, new ArrayList(Arrays.asList(new OpcaoAnexo[]{OpcaoAnexo.CAMERA, OpcaoAnexo.GALERIA})));
                return;
        }
    }
}
