/*
 * Handles the gender-equity course form's buttons by action code: 0 goes back, 1 validates and
 * saves, and any other value opens a camera-or-gallery picker. Saving needs a number that
 * DocumentUtils accepts for CURSO_EQUIDADE_GENERO and a non-empty attached image. The number and
 * the image path are then stored in preferences as JSON, and module "7" opens.
 */
package app.form.listeners;

import app.device.DocumentUtils;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioEquidadeGeneroActivity;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class EquidadeGeneroClickHandler implements View.OnClickListener {
    public final int action;
    public final FormularioEquidadeGeneroActivity activity;

    public EquidadeGeneroClickHandler(FormularioEquidadeGeneroActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FormularioEquidadeGeneroActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.goBack();
                return;
            case 1:
                String documentoJson;
                String documento = null;
                // A number already captured on the activity wins over the text field, which is
                // read only while documentNumber is empty. Both documento and documentoCurso are
                // resolved this way, so the number validated is the number saved.
                if (activity.documentNumber.isEmpty()) {
                    documento = activity.documentInput.getText().toString();
                } else {
                    documento = activity.documentNumber;
                }
                // Both checks always run so that each error label is refreshed. Unlike the address
                // form, no field is given focus.
                boolean valid = true;
                TextView textErrorValidadeCurso = activity.findViewById(R.id.textErrorValidadeCurso);
                String documentoCurso = null;
                if (activity.documentNumber.isEmpty()) {
                    documentoCurso = activity.documentInput.getText().toString();
                } else {
                    documentoCurso = activity.documentNumber;
                }
                if (DocumentUtils.isValidDocument(TipoDocumento.CURSO_EQUIDADE_GENERO, documentoCurso)) {
                    textErrorValidadeCurso.setVisibility(View.GONE);
                } else {
                    textErrorValidadeCurso.setVisibility(View.VISIBLE);
                    valid = false;
                }
                TextView textErrorImage = activity.findViewById(R.id.textErrorImage);
                byte[] imagem = XmlUtils.bitmapToBytes(activity.documentBitmap);
                if (imagem == null || imagem.length == 0) {
                    textErrorImage.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    textErrorImage.setVisibility(View.GONE);
                }
                if (valid) {
                    // newDocumentoBuilder seeds the builder with the number, and then the captured
                    // URI is added as the document path.
                    documentoJson = activity.gson.toJson(AppHelpers.newDocumentoBuilder(documento).setPathDocumento(activity.capturedUri).build());
                    activity.preferencesHelper.setPreference("jsonEquidadeGeneroCandidatura", documentoJson);
                    activity.stepTracker.abrirProximoModulo("7");
                    return;
                }
                // With either rule failing, the form stays open with only its error labels
                // updated.
                return;
            default:
                activity.showSourceDialog(activity.activity, new ArrayList(Arrays.asList(new OpcaoAnexo[]{OpcaoAnexo.CAMERA, OpcaoAnexo.GALERIA})));
                return;
        }
    }
}
