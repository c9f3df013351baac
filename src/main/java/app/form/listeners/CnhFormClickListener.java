/*
 * Handles every click on the CNH form, with the option set at construction picking the action. The
 * actions are showing the eae popup, opening the photo source picker, opening one of three date
 * dialogs, saving through salvarCnh, or, for any other value, validating the form and storing it.
 * Validation reads fields that other listeners fill in: documentoNumero from CnhPhotoCallback, the
 * date texts from CnhDatePickerListener, and the estado and cidade lists loaded by CnhListLoader.
 * When every check passes, the record is saved as JSON in preferences and the form helper opens
 * the next module.
 */
package app.form.listeners;

import app.device.DocumentUtils;
import app.login.DialogActionListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.DialogDismissListener2;
import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;
import br.com.midemex.model.Cnh;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Trata os cliques do formulario de CNH conforme a opcao recebida.
 */
public final class CnhFormClickListener implements View.OnClickListener{

    private final FormularioCnhActivity activity;
    private final int option;

    public CnhFormClickListener(FormularioCnhActivity activity, int option){
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        switch (option){
            case 0:
                int a = FormularioCnhActivity.FLAG_NONE;

                // The eae popup is stretched to full screen width with wrap-content height. Its OK
                // button is given a DialogDismissListener2 with option 1.
                Dialog eaeDialogView = new Dialog(activity);
                eaeDialogView.setContentView(R.layout.popup_eae);
                eaeDialogView.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                eaeDialogView.show();

                Button btnClose = (Button) eaeDialogView.findViewById(R.id.ok_button);

                btnClose.setOnClickListener(new DialogDismissListener2(eaeDialogView, 1));

                break;

            case 1:
                // This form accepts PDF as well as camera and gallery images.
                ArrayList<OpcaoAnexo> opcoesAnexo = new ArrayList<OpcaoAnexo>(Arrays.asList(OpcaoAnexo.CAMERA, OpcaoAnexo.GALERIA, OpcaoAnexo.PDF));
                activity.showSourceDialog(activity.activity, opcoesAnexo);
                break;

            case 2:
                activity.primeiraHabilitacaoDialog.show();
                break;

            case 3:
                activity.validadeDialog.show();
                break;

            case 4:
                activity.emissaoDialog.show();
                break;

           case 5:
                int FLAG_AVANCAR = FormularioCnhActivity.FLAG_NONE;

                activity.salvarCnh();

                break;

            default:
                // The number recognized from the photo wins, and the typed text is used only when
                // documentoNumero is empty. documentoEsperado below is computed the same way and
                // is the one validated, while this copy goes into the saved Documento.
                String documentoEsperadoManual = (activity.documentoNumero.isEmpty()) ? activity.documentoInput.getText().toString() : activity.documentoNumero;
                boolean valid = true;

                TextView errorInvalidRegistro = (TextView) activity.findViewById(R.id.text_invalid_registro);

                String documentoEsperado = (activity.documentoNumero.isEmpty()) ? activity.documentoInput.getText().toString() : activity.documentoNumero;

                View viewFocus = null;

                // An invalid number marks the form invalid and points focus at the photo request
                // layout, not at the text input.
                if(!DocumentUtils.isValidDocument(TipoDocumento.CNH, documentoEsperado)){
                    errorInvalidRegistro.setVisibility(View.VISIBLE);
                    valid = false;
                    viewFocus = activity.findViewById(R.id.pedir_foto_layout);
                }else{
                    errorInvalidRegistro.setVisibility(View.GONE);
                }

                TextView errorInvalidFoto = (TextView) activity.findViewById(R.id.text_invalid_foto);

                // The photo check sets no focus target, so a form that fails only on the photo
                // keeps focus where it was.
                byte[] fotoBytes = XmlUtils.bitmapToBytes(activity.documentBitmap);

                if(fotoBytes == null || fotoBytes.length == 0) {
                    errorInvalidFoto.setVisibility(View.VISIBLE);
                    valid = false;
                }else{
                    errorInvalidFoto.setVisibility(View.GONE);
                }

                // The regional checks run only when the activity's locale string contains "pt".
                // For any other locale, only the number and the photo are checked before saving.
                if(activity.locale.contains("pt")){

                    TextView errorInvalidRegistroRegional = (TextView) activity.findViewById(R.id.text_invalid_registro_regional);

                    // The prontuario input needs at least 10 characters. For example, 9 digits
                    // shows the error and fails the form, while 10 passes this check.
                    if(activity.prontuarioInput.getText().toString().length() < 10) {
                        errorInvalidRegistroRegional.setVisibility(View.VISIBLE);
                        if(viewFocus == null){
                            viewFocus = activity.prontuarioInput;
                        }
                        valid = false;
                    }else{
                        errorInvalidRegistroRegional.setVisibility(View.GONE);
                    }

                    // An unchecked eae box shows no field error. Instead it opens an alert whose
                    // advance button is handled by DialogActionListener with option 4, and this
                    // click still ends without saving.
                    if(!activity.eaeCheckBox.isChecked()) {
                        activity.alertDialog = new AlertDialog.Builder(activity)
                                .setMessage(activity.getResources().getString(R.string.aviso_eae_desmarcado))
                                .setPositiveButton(activity.getResources().getText(R.string.avancar), new DialogActionListener(4, activity))
                                .create();

                        activity.alertDialog.show();

                        valid = false;
                    }

                    TextView errorInvalidOrgaoEmissor = (TextView) activity.findViewById(R.id.text_invalid_orgao_emissor);

                    if(activity.orgaoInput.getText().toString().isEmpty()) {
                        errorInvalidOrgaoEmissor.setVisibility(View.VISIBLE);
                        // Like the other checks, this one only fills viewFocus when it is null.
                        if(viewFocus == null){
                            viewFocus = activity.orgaoInput;
                        }
                        valid = false;
                    }else{
                        errorInvalidOrgaoEmissor.setVisibility(View.GONE);
                    }

                    TextView errorInvalidCidadeSpinner = (TextView) activity.findViewById(R.id.text_invalid_cidade_spinner);

                    String currentCidade = activity.cidadeInput.getText().toString();

                    // The city text must match a name in cidadeAdapter, which holds only what
                    // CnhListLoader fetched. Text that is not empty but was never returned by the
                    // server still fails.
                    if(activity.cidadeInput.getText().toString().isEmpty() || !activity.cidadeAdapter.containsName(currentCidade)){
                        errorInvalidCidadeSpinner.setVisibility(View.VISIBLE);
                        if(viewFocus == null){
                            viewFocus = activity.cidadeInput;
                        }
                        valid = false;
                    }else{
                        errorInvalidCidadeSpinner.setVisibility(View.GONE);
                    }

                    TextView errorInvalidEstadoSpinner = (TextView) activity.findViewById(R.id.text_invalid_estado_spinner);

                    String currentEstado = activity.estadoInput.getText().toString();

                    // The state follows the same rule as the city: its text must be a name known
                    // to estadoAdapter.
                    if(activity.estadoInput.getText().toString().isEmpty() || !activity.estadoAdapter.containsName(currentEstado)){
                        errorInvalidEstadoSpinner.setVisibility(View.VISIBLE);
                        valid = false;

                        if(viewFocus == null){
                            viewFocus = activity.estadoInput;
                        }
                    }else{
                        errorInvalidEstadoSpinner.setVisibility(View.GONE);
                    }
                }

                // Focus goes to the first failing field in check order.
                if(viewFocus != null){
                    viewFocus.requestFocus();
                }

                // Every check above runs even after an earlier one fails, so all error texts are
                // refreshed on each click before this decision.
                if(valid) {

                    // The date strings are whatever text the buttons show, as written by
                    // CnhDatePickerListener; they are not checked here.
                    String validadeString = activity.validadeButton.getText().toString();
                    String dataEmissaoString = activity.emissaoButton.getText().toString();

                    Documento docCNH = AppHelpers.newDocumentoBuilder(documentoEsperadoManual)
                            .setPathDocumento(activity.capturedUri)
                            .setDataValidade(validadeString)
                            .setDataEmissao(dataEmissaoString)
                            .setMimeType(activity.mimeType)
                            .build();

                    String dtPrimeiraHabilitacao = activity.primeiraHabilitacaoButton.getText().toString();
                    String orgaoEmissor = activity.orgaoInput.getText().toString();
                    String numeroProntuario = activity.prontuarioInput.getText().toString();

                    // estado and cidade are the objects last picked from the lists by
                    // CnhSpinnerItemListener. CnhTextWatcher sets them back to null whenever their
                    // field's text changes.
                    Cnh cnh = new Cnh.CnhBuilder()
                            .setDocumento(docCNH)
                            .setDtPrimeiraHabilitacao(dtPrimeiraHabilitacao)
                            .setDtPrimeiraHabilitacao(dtPrimeiraHabilitacao)
                            .setOrgarEmissor(orgaoEmissor)
                            .setNrProntuario(numeroProntuario)
                            .setEae(activity.eaeCheckBox.isChecked())
                            .setCategoria(activity.categoria)
                            .setEstadoEmissor(activity.estado)
                            .setCidadeEmissora(activity.cidade)
                            .build();

                    String jsonCnh = activity.gson.toJson(cnh);

                    // The CNH JSON is stored before the form helper is asked to open the next
                    // module with "-1".
                    activity.preferencesHelper.setPreference("jsonCnhCandidatura", jsonCnh);

                    activity.formHelper.abrirProximoModulo("-1");
                }

                break;
        }
    }
}
