/*
 * Handles the address form's buttons by action code: 0 goes back, 1 validates and saves, and any
 * other value opens a picker with camera or gallery for the proof-of-residence image. Validation
 * reads the activity's fields directly, shows or hides one error label per rule and remembers the
 * first failing field for focus. When every rule passes, the address and the image path are
 * serialized with the activity's Gson. The result is kept in enderecoJson and in preferences, and
 * then module "9" opens.
 */
package app.form.listeners;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Endereco;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class EnderecoFormClickHandler implements View.OnClickListener {
    public final int action;
    public final FormularioEnderecoActivity activity;

    public EnderecoFormClickHandler(FormularioEnderecoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FormularioEnderecoActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.goBack();
                return;
            case 1:
                // Every check runs even after one fails, so all error labels are refreshed in one
                // pass instead of stopping at the first problem.
                boolean valid = true;
                View requestFocus = null;
                TextView textErrorCep = activity.findViewById(R.id.textErrorCep);
                if (AppHelpers.isEditTextEmpty(activity.cepField)) {
                    textErrorCep.setVisibility(View.VISIBLE);
                    valid = false;
                    // An empty CEP moves focus to the view with id requestFocus, not to cepField
                    // itself. Because this check comes first, that view wins whenever the CEP is
                    // empty.
                    requestFocus = activity.findViewById(R.id.requestFocus);
                } else {
                    textErrorCep.setVisibility(View.GONE);
                }
                TextView textErrorLogradouro = activity.findViewById(R.id.textErrorLogradouro);
                if (AppHelpers.isEditTextEmpty(activity.logradouroField)) {
                    textErrorLogradouro.setVisibility(View.VISIBLE);
                    // Only the first failing field takes focus, because each later check sets
                    // requestFocus only while it is still null. With both number and neighbourhood
                    // empty, numeroField gets focus.
                    if (requestFocus == null) {
                        requestFocus = activity.logradouroField;
                    }
                    valid = false;
                } else {
                    textErrorLogradouro.setVisibility(View.GONE);
                }
                TextView textErrorValidaNumero = activity.findViewById(R.id.textErrorValidaNumero);
                if (AppHelpers.isEditTextEmpty(activity.numeroField)) {
                    textErrorValidaNumero.setVisibility(View.VISIBLE);
                    if (requestFocus == null) {
                        requestFocus = activity.numeroField;
                    }
                    valid = false;
                } else {
                    textErrorValidaNumero.setVisibility(View.GONE);
                }
                TextView textErrorValidaBairro = activity.findViewById(R.id.textErrorValidaBairro);
                if (AppHelpers.isEditTextEmpty(activity.bairroField)) {
                    textErrorValidaBairro.setVisibility(View.VISIBLE);
                    if (requestFocus == null) {
                        requestFocus = activity.bairroField;
                    }
                    valid = false;
                } else {
                    textErrorValidaBairro.setVisibility(View.GONE);
                }
                TextView textErrorAutocompleteCidade = activity.findViewById(R.id.textErrorAutocompleteCidade);
                String errorCidade = activity.cidadeField.getText().toString();
                // The city passes only when the text is non-empty and the adapter knows that exact
                // name. A half-typed or unknown city shows the error even though the field is not
                // empty.
                if (!activity.cidadeField.getText().toString().isEmpty() && activity.cidadeAdapter.containsName(errorCidade)) {
                    textErrorAutocompleteCidade.setVisibility(View.GONE);
                } else {
                    textErrorAutocompleteCidade.setVisibility(View.VISIBLE);
                    if (requestFocus == null) {
                        requestFocus = activity.cidadeField;
                    }
                    valid = false;
                }
                TextView textErrorAutocompleteEstado = activity.findViewById(R.id.textErrorAutocompleteEstado);
                String errorEstado = activity.estadoField.getText().toString();
                if (!activity.estadoField.getText().toString().isEmpty() && activity.estadoAdapter.containsName(errorEstado)) {
                    textErrorAutocompleteEstado.setVisibility(View.GONE);
                } else {
                    textErrorAutocompleteEstado.setVisibility(View.VISIBLE);
                    if (requestFocus == null) {
                        requestFocus = activity.estadoField;
                    }
                    valid = false;
                }
                TextView textErrorImgResidencia = activity.findViewById(R.id.textErrorImgResidencia);
                // The image rule serializes the bitmap, and a null or zero-length result fails. It
                // sets no focus target, because the image has no input field.
                byte[] bytesImagem = XmlUtils.bitmapToBytes(activity.documentBitmap);
                if (bytesImagem == null || bytesImagem.length == 0) {
                    textErrorImgResidencia.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    textErrorImgResidencia.setVisibility(View.GONE);
                }
                if (requestFocus != null) {
                    requestFocus.requestFocus();
                }
                if (valid) {
                    // Cidade and estado come from the activity's selected objects, not from the
                    // text fields. The checks above only prove that the text names a known entry.
                    activity.enderecoJson = activity.gson.toJson(new Endereco.EnderecoBuilder().setDsBairro(activity.bairroField.getText().toString()).setCidade(activity.cidade).setEstado(activity.estado).setDsComplemento(activity.complementoField.getText().toString()).setDsLogradouro(activity.logradouroField.getText().toString()).setNrCep(activity.cepField.getText().toString()).setNrResidencia(activity.numeroField.getText().toString()).setDocumento(new Documento.DocumentoBuilder().setPathDocumento(activity.capturedUri).build()).build());
                    activity.preferencesHelper.setPreference("jsonEnderecoCandidatura", activity.enderecoJson);
                    // Preferences are written before abrirProximoModulo, so the JSON is already
                    // stored when the next step opens.
                    activity.stepTracker.abrirProximoModulo("9");
                    return;
                }
                // On failure the form stays open, with the error labels and focus set above.
                return;
            default:
                // The picker is built from a two-element array, camera and gallery, so no PDF
                // option is offered here.
                activity.showSourceDialog(activity.activity, new ArrayList(Arrays.asList(new OpcaoAnexo[]{OpcaoAnexo.CAMERA, OpcaoAnexo.GALERIA})));
                return;
        }
    }
}
