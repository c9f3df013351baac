/*
 * Handles the vehicle (RENAVAM) form by action code: 0 goes back, 1 validates and saves, and any
 * other value opens a picker with camera, gallery and PDF. Validation reads the activity's views
 * and spinner selections, refreshes one error label per rule and focuses the first failing input.
 * A valid form becomes a Veiculo whose nested Documento carries the RENAVAM number, file URI and
 * MIME type. It is serialized with Gson under jsonRenavamCandidatura, and module "4" opens through
 * requestHelper.
 */
package app.form.listeners;

import app.device.DocumentUtils;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.Enums.TipoApp;
import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioRenavamActivity;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoCombustivel;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.model.TipoVeiculo;
import br.com.midemex.model.Veiculo;
import br.com.midemex.util.DriverAppColumns;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public final class RenavamClickHandler implements View.OnClickListener {
    public final int action;
    public final FormularioRenavamActivity activity;

    public RenavamClickHandler(FormularioRenavamActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FormularioRenavamActivity activity = this.activity;
        TipoVeiculo tipoVeiculo;
        TipoCombustivel tipoCombustivel;
        switch (this.action) {
            case 0:
                activity.goBack();
                return;
            case 1:
                String documentoJson;
                String documento = null;
                // A number already set on the activity, as RenavamCallbacks.onValueReady does,
                // wins over etRenavam; the text field is used only while jsonRenavam is empty. The
                // same choice feeds both the validated number and the saved one.
                if (activity.jsonRenavam.isEmpty()) {
                    documento = activity.etRenavam.getText().toString();
                } else {
                    documento = activity.jsonRenavam;
                }
                boolean valid = true;
                View requestFocusView = null;
                String numeroDocumento = null;
                TextView textErrorValidaRenavam = activity.findViewById(R.id.textErrorValidaRenavam);
                if (activity.jsonRenavam.isEmpty()) {
                    numeroDocumento = activity.etRenavam.getText().toString();
                } else {
                    numeroDocumento = activity.jsonRenavam;
                }
                if (DocumentUtils.isValidDocument(TipoDocumento.RENAVAM, numeroDocumento)) {
                    textErrorValidaRenavam.setVisibility(View.GONE);
                } else {
                    textErrorValidaRenavam.setVisibility(View.VISIBLE);
                    // RENAVAM is checked first, so when it fails etRenavam always takes focus,
                    // even if the rejected number came from jsonRenavam rather than from the
                    // field.
                    requestFocusView = activity.etRenavam;
                    valid = false;
                }
                TextView textErrorImage = activity.findViewById(R.id.textErrorImageRenavam);
                // A missing image blocks saving but sets no focus target.
                byte[] imagem = XmlUtils.bitmapToBytes(activity.documentBitmap);
                if (imagem == null || imagem.length == 0) {
                    textErrorImage.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    textErrorImage.setVisibility(View.GONE);
                }
                TextView textErrorValidaPlaca = activity.findViewById(R.id.textErrorValidaPlaca);
                TextView textErrorValidaModelo = activity.findViewById(R.id.textErrorValidaModelo);
                TextView textErrorValidaMarca = activity.findViewById(R.id.textErrorValidaMarca);
                TextView textErrorValidaCor = activity.findViewById(R.id.textErrorValidaCor);
                TextView textErrorValidaChassi = activity.findViewById(R.id.textErrorValidaChassi);
                TextView textErrorFabricacao = activity.findViewById(R.id.textErrorFabricacao);
                TextView textErrorTipoVeiculo = activity.findViewById(R.id.textErrorTipoVeiculo);
                TextView textErrorCombustivel = activity.findViewById(R.id.textErrorCombustivel);
                String anoFabricacao = activity.etAnoFabricacao.getText().toString();
                // Calendar field 1 is Calendar.YEAR, so only years from two below the current one
                // upward pass. With current year Y, Y-2 and Y+1 pass while Y-3 fails. This reads
                // the text field etAnoFabricacao, while the saved nrAnoFabricacao comes from the
                // spAnoFabricacao spinner.
                if (XmlUtils.toInt(anoFabricacao) < Calendar.getInstance().get(1) - 2) {
                    textErrorFabricacao.setVisibility(View.VISIBLE);
                    valid = false;
                    if (requestFocusView == null) {
                        requestFocusView = activity.etAnoFabricacao;
                    }
                } else {
                    textErrorFabricacao.setVisibility(View.GONE);
                }
                // Plate, model, make, colour and chassis are checked only when the locale string
                // does not contain "es". Otherwise their labels are left as they were and any text
                // is accepted.
                if (!activity.locale.contains("es")) {
                    // Each minimum counts characters only: plate 7, model 2, make 2 and colour 3.
                    // For example, a 6-character plate fails, and the content itself is never
                    // inspected.
                    if (activity.etPlaca.getText().toString().length() < 7) {
                        textErrorValidaPlaca.setVisibility(View.VISIBLE);
                        valid = false;
                        if (requestFocusView == null) {
                            requestFocusView = activity.etPlaca;
                        }
                    } else {
                        textErrorValidaPlaca.setVisibility(View.GONE);
                    }
                    if (activity.etModelo.getText().toString().length() < 2) {
                        textErrorValidaModelo.setVisibility(View.VISIBLE);
                        valid = false;
                        if (requestFocusView == null) {
                            requestFocusView = activity.etModelo;
                        }
                    } else {
                        textErrorValidaModelo.setVisibility(View.GONE);
                    }
                    if (activity.etMarca.getText().toString().length() < 2) {
                        textErrorValidaMarca.setVisibility(View.VISIBLE);
                        valid = false;
                        if (requestFocusView == null) {
                            requestFocusView = activity.etMarca;
                        }
                    } else {
                        textErrorValidaMarca.setVisibility(View.GONE);
                    }
                    if (activity.etCor.getText().toString().length() < 3) {
                        textErrorValidaCor.setVisibility(View.VISIBLE);
                        valid = false;
                        if (requestFocusView == null) {
                            requestFocusView = activity.etCor;
                        }
                    } else {
                        textErrorValidaCor.setVisibility(View.GONE);
                    }
                    // The chassis needs 17 characters only when driverType equals the FROTA id.
                    // For other app types its label is hidden even if the field is short.
                    if (DriverAppColumns.driverType == TipoApp.FROTA.getId() && activity.etChassi.getText().toString().length() < 17) {
                        textErrorValidaChassi.setVisibility(View.VISIBLE);
                        valid = false;
                        if (requestFocusView == null) {
                            requestFocusView = activity.etChassi;
                        }
                    } else {
                        textErrorValidaChassi.setVisibility(View.GONE);
                    }
                }
                // Both spinners are validated through the selections kept by
                // RenavamSpinnerListener, so a type counts as chosen only once an item-selected
                // event has set it.
                if (activity.selectedTipoVeiculo == null) {
                    textErrorTipoVeiculo.setVisibility(View.VISIBLE);
                    valid = false;
                    if (requestFocusView == null) {
                        requestFocusView = activity.spTipoVeiculo;
                    }
                } else {
                    textErrorTipoVeiculo.setVisibility(View.GONE);
                }
                if (activity.selectedTipoCombustivel == null) {
                    textErrorCombustivel.setVisibility(View.VISIBLE);
                    valid = false;
                    if (requestFocusView == null) {
                        requestFocusView = activity.spTipoCombustivel;
                    }
                } else {
                    textErrorCombustivel.setVisibility(View.GONE);
                }
                // Focus goes to the first failing input in check order: RENAVAM, year, plate,
                // model, make, colour, chassis, vehicle type, then fuel.
                if (requestFocusView != null) {
                    requestFocusView.requestFocus();
                }
                if (valid) {
                    // The MIME type travels with the document, because this form's picker also
                    // offers a PDF besides images.
                    Documento documento2 = AppHelpers.newDocumentoBuilder(documento).setPathDocumento(activity.capturedUri).setMimeType(activity.mimeType).build();
                    tipoVeiculo = activity.selectedTipoVeiculo;
                    if (tipoVeiculo == null) {
                        tipoVeiculo = new TipoVeiculo.TipoVeiculoBuilder().setCdTipoVeiculo(-1).setDsTipoVeiculo("").build();
                    }
                    tipoCombustivel = activity.selectedTipoCombustivel;
                    if (tipoCombustivel == null) {
                        tipoCombustivel = new TipoCombustivel.TipoCombustivelBuilder().setCdTipoCombustivel("").setDsTipoCombustivel("").build();
                    }
                    // Commas become dots before parsing, so "45,5" is read as 45.5, and a value
                    // with no separator such as "50" parses unchanged.
                    String str = activity.etCapacidadeTanque.getText().toString().replace(",", ".");
                    float vlCapacidadeTanque = XmlUtils.toFloat(str);
                    // anoExercicio reuses the typed manufacture year that passed the age check
                    // above.
                    int anoExercicio = XmlUtils.toInt(activity.etAnoFabricacao.getText().toString());
                    Veiculo.VeiculoBuilder veiculoBuilder = new Veiculo.VeiculoBuilder();
                    veiculoBuilder = veiculoBuilder.setDsPlaca(activity.etPlaca.getText().toString());
                    veiculoBuilder = veiculoBuilder.setDsModelo(activity.etModelo.getText().toString());
                    veiculoBuilder = veiculoBuilder.setDsMarca(activity.etMarca.getText().toString());
                    veiculoBuilder = veiculoBuilder.setNrChassi(activity.etChassi.getText().toString());
                    veiculoBuilder = veiculoBuilder.setCor(activity.etCor.getText().toString());
                    veiculoBuilder = veiculoBuilder.setTipoCombustivel(tipoCombustivel);
                    veiculoBuilder = veiculoBuilder.setTipoVeiculo(tipoVeiculo);
                    // Manufacture and model years are taken as strings from the spinners' selected
                    // items, independent of the etAnoFabricacao text.
                    Veiculo.VeiculoBuilder veiculoBuilder2 = veiculoBuilder.setNrAnoFabricacao(activity.spAnoFabricacao.getSelectedItem().toString());
                    veiculoBuilder2 = veiculoBuilder2.setNrAnoModelo(activity.spAnoModelo.getSelectedItem().toString());
                    veiculoBuilder2 = veiculoBuilder2.setDocumento(documento2);
                    veiculoBuilder2 = veiculoBuilder2.setVlCapacidadeTanque(vlCapacidadeTanque);
                    documentoJson = activity.gson.toJson(veiculoBuilder2.setAnoExercicio(anoExercicio).build());
                    // This form writes through activity.preferences and requestHelper. The JSON is
                    // stored before module "4" opens.
                    activity.preferences.setPreference("jsonRenavamCandidatura", documentoJson);
                    activity.requestHelper.abrirProximoModulo("4");
                }
                return;
            default:
                // This list adds PDF to the camera and gallery options used by the other forms.
                ArrayList opcaoAnexos = new ArrayList(Arrays.asList(new OpcaoAnexo[]{OpcaoAnexo.CAMERA, OpcaoAnexo.GALERIA, OpcaoAnexo.PDF}));
                activity.showSourceDialog(activity.self, opcaoAnexos);
                return;
        }
    }
}
