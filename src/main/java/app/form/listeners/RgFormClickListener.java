/*
 * Handles taps on FormularioRgActivity, with the mode choosing the action: 0 saveRg, 1 validate
 * and submit, 2 the camera-or-gallery dialog, and anything else the issue-date picker. Submission
 * first resolves orgaoEmissorCNHBd, cidade and estado from the typed text when no list item was
 * picked. It then checks number, image, issuer, cidade and estado in turn, showing each error
 * label on its own and moving focus to a failing field. When everything passes, a Documento is
 * nested in an Rg, serialized under jsonRgCandidatura and followed by
 * requestHelper.abrirProximoModulo. numero comes from RgPhotoCallback, and the selections come
 * from RgSpinnerItemListener and RgFieldWatcher.
 */
package app.form.listeners;

import app.device.DocumentUtils;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioRgActivity;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Rg;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class RgFormClickListener implements android.view.View.OnClickListener {
    /**
     * 0 calls saveRg, 1 submits, 2 opens the source dialog, and any other value shows
     * datePickerDialog.
     */
    public final int mode;
    public final FormularioRgActivity activity;

    public RgFormClickListener(FormularioRgActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        FormularioRgActivity FormularioRgActivity = this.activity;
        switch (mode) {
            case 0:
                FormularioRgActivity.saveRg();
                return;
            case 1: {
                // A non-empty numero, set by RgPhotoCallback, replaces the typed text for both
                // validation and storage.
                String number = FormularioRgActivity.numero.isEmpty()
                        ? FormularioRgActivity.etCdRgNumero.getText().toString()
                        : FormularioRgActivity.numero;
                String issueDate = FormularioRgActivity.btnDtEmissao.getText().toString();
                // Resolve the selections from the typed text when nothing was picked from the lists
                if (FormularioRgActivity.orgaoEmissorCNHBd == null) {
                    // The lookup runs only when no item was picked, or when RgFieldWatcher cleared
                    // the pick after an edit.
                    FormularioRgActivity.orgaoEmissorCNHBd = FormularioRgActivity.adapterOrgaoEmissor.findOrgaoEmissor(
                            FormularioRgActivity.orgaoEmissor.getText().toString());
                }
                if (FormularioRgActivity.cidade == null) {
                    FormularioRgActivity.cidade = FormularioRgActivity.adapterCidade.findCidade(
                            FormularioRgActivity.dsCidade.getText().toString());
                }
                if (FormularioRgActivity.estado == null) {
                    FormularioRgActivity.estado = FormularioRgActivity.adapterEstado.findEstado(
                            FormularioRgActivity.dsEstado.getText().toString());
                }
                TextView numberError = (TextView) FormularioRgActivity.findViewById(R.id.rgNumberError);
                String numberToCheck = FormularioRgActivity.numero.isEmpty()
                        ? FormularioRgActivity.etCdRgNumero.getText().toString()
                        : FormularioRgActivity.numero;
                // focusView records which field gets focus. The number and issuer checks overwrite
                // it, while cidade and estado set it only if nothing earlier did. Example: a bad
                // number plus an empty issuer leaves focus on the issuer field, because that check
                // runs later and replaces it.
                View focusView;
                boolean valid;
                if (!DocumentUtils.isValidDocument(TipoDocumento.RG, numberToCheck)) {
                    numberError.setVisibility(View.VISIBLE);
                    focusView = FormularioRgActivity.etCdRgNumero;
                    valid = false;
                } else {
                    numberError.setVisibility(View.GONE);
                    valid = true;
                    focusView = null;
                }
                TextView imageError = (TextView) FormularioRgActivity.findViewById(R.id.rgImageError);
                // The bitmap is converted once and reused for both the null and the length test.
                byte[] imageBytes = XmlUtils.bitmapToBytes(FormularioRgActivity.documentBitmap);
                if (imageBytes != null && imageBytes.length != 0) {
                    imageError.setVisibility(View.GONE);
                } else {
                    imageError.setVisibility(View.VISIBLE);
                    // An image failure blocks submission but never moves focus.
                    valid = false;
                }
                TextView issuerError = (TextView) FormularioRgActivity.findViewById(R.id.issuerError);
                // This check only requires the issuer text to be non-empty.
                if (FormularioRgActivity.orgaoEmissor.getText().toString().isEmpty()) {
                    issuerError.setVisibility(View.VISIBLE);
                    focusView = FormularioRgActivity.orgaoEmissor;
                    valid = false;
                } else {
                    issuerError.setVisibility(View.GONE);
                }
                TextView cityError = (TextView) FormularioRgActivity.findViewById(R.id.textErrorAutocompleteCidade);
                String city = FormularioRgActivity.dsCidade.getText().toString();
                // The cidade check passes only for non-empty text that adapterCidade.containsName
                // accepts, so a name the adapter does not know fails even when text is present.
                if (!FormularioRgActivity.dsCidade.getText().toString().isEmpty()
                        && FormularioRgActivity.adapterCidade.containsName(city)) {
                    cityError.setVisibility(View.GONE);
                } else {
                    cityError.setVisibility(View.VISIBLE);
                    if (focusView == null) {
                        focusView = FormularioRgActivity.dsCidade;
                    }
                    valid = false;
                }
                TextView stateError = (TextView) FormularioRgActivity.findViewById(R.id.textErrorAutocompleteEstado);
                String state = FormularioRgActivity.dsEstado.getText().toString();
                if (!FormularioRgActivity.dsEstado.getText().toString().isEmpty()
                        && FormularioRgActivity.adapterEstado.containsName(state)) {
                    stateError.setVisibility(View.GONE);
                } else {
                    stateError.setVisibility(View.VISIBLE);
                    if (focusView == null) {
                        focusView = FormularioRgActivity.dsEstado;
                    }
                    valid = false;
                }
                // Focus moves only when a field-tracked check failed; if only the image failed,
                // focus stays where it was.
                if (focusView != null) {
                    focusView.requestFocus();
                }
                if (valid) {
                    Documento documento = AppHelpers.newDocumentoBuilder(number)
                            .setPathDocumento(FormularioRgActivity.capturedUri)
                            .setDataEmissao(issueDate)
                            .build();
                    // The Rg carries the Documento, the resolved estado and cidade objects, and
                    // the issuer code read from orgaoEmissorCNHBd.
                    Rg rg = new Rg.RgBuilder()
                            .setDocumento(documento)
                            .setEstadoEmissor(FormularioRgActivity.estado)
                            .setCidadeEmissora(FormularioRgActivity.cidade)
                            .setOrgaoEmissor(FormularioRgActivity.orgaoEmissorCNHBd.getCdOrgaoEmissorCNH())
                            .build();
                    String json = FormularioRgActivity.gson.toJson(rg);
                    FormularioRgActivity.preferences.setPreference("jsonRgCandidatura", json);
                    FormularioRgActivity.requestHelper.abrirProximoModulo("3");
                }
                return;
            }
            case 2:
                FormularioRgActivity.showSourceDialog(FormularioRgActivity.self, new ArrayList<>(Arrays.asList(OpcaoAnexo.CAMERA, OpcaoAnexo.GALERIA)));
                return;
            default:
                // Any mode other than 0, 1 or 2 shows the issue-date picker.
                FormularioRgActivity.datePickerDialog.show();
        }
    }
}
