/*
 * Click listener for the CNH form on UsuarioCnhActivity, with the action code fixed at
 * construction choosing the reaction. Action 1 validates the form, showing or hiding one error
 * view per field and focusing a bad field, then builds a Documento and a Cnh, stores the
 * registration as JSON, shows a progress dialog and sends the registration, whose reply reaches
 * UsuarioCnhCallback with action 2. Other codes save CNH data, offer camera or gallery, show an
 * example-document dialog or open one of three date pickers.
 */
package br.com.midemex;

import app.device.DocumentUtils;
import app.login.DialogActionListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import br.com.midemex.model.Cnh;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class UsuarioCnhClickListener implements View.OnClickListener {
    public final int action;
    public final UsuarioCnhActivity activity;

    public UsuarioCnhClickListener(UsuarioCnhActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UsuarioCnhActivity activity = this.activity;
        switch (action) {
            case 0:
            {
                int i = UsuarioCnhActivity.defaultMode;
                activity.saveCnhData();
                return;
            
            }
            case 1:
            {
                // The number read from the document wins over the typed input when non-empty; the
                // same choice is made again for validation.
                String mNrDocumento = activity.documentNumber.isEmpty() ? activity.documentInput.getText().toString() : activity.documentNumber;
                // Starts true and is set false by any failed check; when false, submission stops
                // before anything is built or sent.
                Boolean mFoco = true;
                // primeiro campo invalido, que recebe o foco
                View focusView = null;
                TextView inNumeroDocumento = activity.findViewById(R.id.textview_nr_cpf_cnh_error);

                String documentToVerify = activity.documentNumber.isEmpty() ? activity.documentInput.getText().toString() : activity.documentNumber;
                // As the first check, a bad number always claims focus for the document field.
                if (!DocumentUtils.isValidDocument(TipoDocumento.CNH, documentToVerify)) {
                    inNumeroDocumento.setVisibility(View.VISIBLE);
                    focusView = activity.findViewById(R.id.cnh_document);
                    mFoco = false;
                } else {
                    inNumeroDocumento.setVisibility(View.GONE);
                }


                TextView inFotoDocumento = activity.findViewById(R.id.textview_doc_cpf_cnh_error);
                // A photo counts as missing when the bitmap converts to null or zero bytes; no
                // focus target is set for it.
                if(XmlUtils.bitmapToBytes(activity.documentBitmap) == null || XmlUtils.bitmapToBytes(activity.documentBitmap).length == 0) {
                    inFotoDocumento.setVisibility(View.VISIBLE);
                    mFoco = false;
                }
                else {
                    inFotoDocumento.setVisibility(View.GONE);
                }

                // The remaining checks run only when the locale contains "pt"; otherwise only the
                // number and the photo are checked.
                if(activity.locale.contains("pt")) {
                    // verifica o prontuario
                    TextView tvNrProcuario = activity.findViewById(R.id.textview_nr_pontuario_cnh_error);
                    String nrProntuario = activity.prontuarioInput.getText().toString();
                    // Fewer than 10 characters fails, e.g. a 9-character entry shows the error.
                    if(nrProntuario.length() < 10) {
                        tvNrProcuario.setVisibility(View.VISIBLE);
                        if(focusView == null) {
                            focusView = activity.prontuarioInput;
                        }
                        mFoco = false;
                    }
                    else {
                        tvNrProcuario.setVisibility(View.GONE);
                    }

                    // verifica se marcou o eae
                    if(!activity.eaeCheckBox.isChecked()) {
                        // An unchecked EAR box shows an alert closed through DialogActionListener
                        // code 1 and blocks submission without moving focus.
                        activity.alertDialog = new AlertDialog.Builder(activity)
                                .setMessage(activity.getResources().getString(R.string.msg_eae))
                                .setPositiveButton(activity.getResources().getText(R.string.btn_fechar),
										new DialogActionListener(1, activity))
                                .create();
                        activity.alertDialog.show();
                        mFoco = false;
                    }

                    // verifica o orgao emissor do documento
                    TextView tvOrgaoEmissor = activity.findViewById(R.id.textview_orgao_emissor_cnh_error);
                    String orgaoEmissor = activity.orgaoInput.getText().toString();
                    // Unlike the other checks, this one sets focusView unconditionally, so a bad
                    // issuing-body field takes focus ahead of the number and prontuario fields.
                    if(activity.selectedOrgaoEmissor == null || orgaoEmissor.isEmpty()) {
                        tvOrgaoEmissor.setVisibility(View.VISIBLE);
                        focusView = activity.orgaoInput;
                        mFoco = false;
                    }
                    else {
                        tvOrgaoEmissor.setVisibility(View.GONE);
                    }

                    // verifica a cidade emissora do documento
                    TextView tvOrgaoCidadeEmissora = activity.findViewById(R.id.textview_cidade_emissora_cnh_error);
                    String cidadeEmissora = activity.cityInput.getText().toString();
                    // A city typed without picking from the list is looked up by name; it passes
                    // only if a match exists, the text is non-empty and the adapter contains that
                    // name.
                    if(activity.selectedCidade == null) {
                        activity.selectedCidade = activity.cityAdapter.findCidade(cidadeEmissora);
                    }
                    if(activity.selectedCidade == null || activity.cityInput.getText().toString().isEmpty() || !activity.cityAdapter.containsName(cidadeEmissora)) {
                        tvOrgaoCidadeEmissora.setVisibility(View.VISIBLE);
                        if(focusView == null) {
                            focusView = activity.cityInput;
                        }
                        mFoco = false;
                    }
                    else {
                        tvOrgaoCidadeEmissora.setVisibility(View.GONE);
                    }

                    // verifica o estado emissor do documento
                    TextView datahoraEmissao = activity.findViewById(R.id.textview_estado_emissor_cnh_error);
                    String estadoEmissor = activity.stateInput.getText().toString();
                    // Same rule as the city: typed text is resolved through stateAdapter, and
                    // passes only with a match and a name the adapter contains.
                    if(activity.selectedEstado == null) {
                        activity.selectedEstado = activity.stateAdapter.findEstado(estadoEmissor);
                    }
                    if(activity.selectedEstado == null || activity.stateInput.getText().toString().isEmpty() || !activity.stateAdapter.containsName(estadoEmissor)) {
                        datahoraEmissao.setVisibility(View.VISIBLE);
                        if(focusView == null) {
                            focusView = activity.stateInput;
                        }
                        mFoco = false;
                    }
                    else {
                        datahoraEmissao.setVisibility(View.GONE);
                    }
                }

                // Focus is requested even when the only failures were the photo or the EAR box,
                // which set no focus target.
                if(focusView != null) {
                    focusView.requestFocus();
                }

                // verifica os demais parametros
                if(!mFoco) {
                    // Reached with mFoco false after every check has run, so all error views are
                    // current; nothing is saved or sent.
                    return;
                }

                // cria o documento
                Documento documento = AppHelpers.newDocumentoBuilder(mNrDocumento)
                        .setPathDocumento(activity.capturedUri)
                        .setDataValidade(activity.validityDateButton.getText().toString())
                        .setDataEmissao(activity.issueDateButton.getText().toString())
                        .setMimeType(activity.mimeType)
                        .build();

                // cria a cnh
                Cnh cnh = new Cnh.CnhBuilder()
                        .setDocumento(documento)
                        .setDtPrimeiraHabilitacao(activity.firstLicenseDateButton.getText().toString())
                        .setDtPrimeiraHabilitacao(activity.firstLicenseDateButton.getText().toString())
                        .setOrgarEmissor(activity.selectedOrgaoEmissor.getCdOrgaoEmissorCNH())
                        .setNrProntuario(activity.prontuarioInput.getText().toString())
                        .setEstadoEmissor(activity.selectedEstado)
                        .setCidadeEmissora(activity.selectedCidade)
                        .setEae(activity.eaeCheckBox.isChecked())
                        .setCategoria(activity.categoria)
                        .build();

                // seta no dadoCadastro
                activity.dadoCadastro.setCnh(cnh);

                // cria a string json para inserir no preference
                String jsonDadosUsuario = activity.gson.toJson(activity.dadoCadastro);

                // sevar no prefereces
                activity.preferencesHelper.setPreference("jsonDadosUsuario", jsonDadosUsuario);
							// The JSON saved just above is made before setImei below, so it holds
							// the registration without that IMEI, while registrarUsuario receives
							// it with the IMEI.
							activity.progressDialog = ProgressDialog.show(activity.activity, activity.getResources().getString(R.string.title_aguarde), activity.getResources().getString(R.string.msg_sincronizando), true, true, new DialogCancelListener(1));
							// Overrides the cancelable flag passed to show, so back cannot close
							// the dialog while registration runs.
							activity.progressDialog.setCancelable(false);
                // seta o IMEI
                activity.dadoCadastro.setImei(XmlUtils.getDeviceId(activity.activity));

                // salva o usuário
                activity.registrarService.registrarUsuario(activity.dadoCadastro, new UsuarioCnhCallback(activity, 2));

                return;
            
            }
            case 2:
            {
                // Only camera and gallery are offered as sources for the document photo.
                ArrayList<OpcaoAnexo> opcoes = new ArrayList<OpcaoAnexo>(Arrays.asList(OpcaoAnexo.CAMERA, OpcaoAnexo.GALERIA));
                activity.showSourceDialog(activity.activity, opcoes);
                return;

            }
            case 3:
            {
                int i = UsuarioCnhActivity.defaultMode;
                // The example dialog is stretched to full width when it has a window; its close
                // button dismisses it through DialogDismissListener2 code 0.
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_exemplo_documento_cnh);
                if(dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
                dialog.show();

                Button btnFechar = dialog.findViewById(R.id.btn_fechar);
                btnFechar.setOnClickListener(new DialogDismissListener2(dialog, 0));
                return;

            }
            case 4:
            {
                // Code 4 opens the first-licence date picker and code 5 the validity picker.
                activity.firstLicenseDatePicker.show();
                return;

            }
            case 5:
            {
                activity.validityDatePicker.show();
                return;

            }
            // Any code above 5 opens the issue-date picker.
            default:
                activity.issueDatePicker.show();
                return;
        }
    }
}
