/*
 * Handles clicks on the address registration screen, picking its action from the mode fixed at
 * construction. Mode 0 checks every required field of the activity, shows or hides each matching
 * error label and focuses the first failing input. Only when all checks pass does it build an
 * Endereco from the fields. It stores that address in the activity's registration record, writes
 * the record as JSON to preferences under "jsonDadosUsuario" and moves on to UsuarioCpfActivity.
 * Mode 1 hands off to activity.saveAddress, and any other mode opens the source dialog for a
 * document image. All state it reads and writes lives in the activity's public fields.
 */
package br.com.midemex;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.midemex.model.Documento;
import br.com.midemex.model.Endereco;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class AddressActionListener implements View.OnClickListener {
    /**
     * UsuarioEnderecoActivity registers 0 on the salvar button, 1 on the proximo button and 2 on
     * the photo button, so mode 2 falls into the default branch.
     */
    public final int mode;
    public final UsuarioEnderecoActivity activity;

    public AddressActionListener(UsuarioEnderecoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                // Shows an error label for each invalid field and focuses the first one
                boolean valid = true;
                // Holds the first failing input only: every later check sets it just while it is
                // still null. The checks run in the order CEP, logradouro, numero, bairro, cidade,
                // estado. With numero and estado both empty, focus goes to numero.
                View focusView = null;

                TextView cepError = activity.findViewById(R.id.txt_erro_cep);
                if (AppHelpers.isEditTextEmpty(activity.cepEditText)) {
                    cepError.setVisibility(View.VISIBLE);
                    focusView = activity.cepEditText;
                    valid = false;
                } else {
                    cepError.setVisibility(View.GONE);
                }

                TextView logradouroError = activity.findViewById(R.id.txt_erro_logradouro);
                if (AppHelpers.isEditTextEmpty(activity.logradouroEditText)) {
                    logradouroError.setVisibility(View.VISIBLE);
                    if (focusView == null) {
                        focusView = activity.logradouroEditText;
                    }
                    valid = false;
                } else {
                    logradouroError.setVisibility(View.GONE);
                }

                TextView numeroError = activity.findViewById(R.id.txt_erro_numero);
                if (AppHelpers.isEditTextEmpty(activity.numeroEditText)) {
                    numeroError.setVisibility(View.VISIBLE);
                    if (focusView == null) {
                        focusView = activity.numeroEditText;
                    }
                    valid = false;
                } else {
                    numeroError.setVisibility(View.GONE);
                }

                TextView bairroError = activity.findViewById(R.id.txt_erro_bairro);
                if (AppHelpers.isEditTextEmpty(activity.bairroEditText)) {
                    bairroError.setVisibility(View.VISIBLE);
                    valid = false;
                    if (focusView == null) {
                        focusView = activity.bairroEditText;
                    }
                } else {
                    bairroError.setVisibility(View.GONE);
                }

                TextView cidadeError = activity.findViewById(R.id.txt_erro_cidade);
                String cidadeText = activity.cidadeCompleteView.getText().toString();
                // When nothing was picked from the suggestions, the typed text is resolved through
                // the adapter. A match is kept on the activity, so later clicks and the saved
                // address reuse it.
                if (activity.selectedCidade == null) {
                    activity.selectedCidade = activity.cidadeAdapter.findCidade(cidadeText);
                }
                // All three conditions must hold. A city picked earlier still fails if the text
                // was later edited to a name the adapter does not contain, or cleared.
                if (activity.selectedCidade != null && !activity.cidadeCompleteView.getText().toString().isEmpty()
                        && activity.cidadeAdapter.containsName(cidadeText)) {
                    cidadeError.setVisibility(View.GONE);
                } else {
                    cidadeError.setVisibility(View.VISIBLE);
                    if (focusView == null) {
                        focusView = activity.cidadeCompleteView;
                    }
                    valid = false;
                }

                TextView estadoError = activity.findViewById(R.id.txt_erro_estado);
                String estadoText = activity.estadoCompleteView.getText().toString();
                // Same resolution and check as for the city, using the estado adapter and field.
                if (activity.selectedEstado == null) {
                    activity.selectedEstado = activity.estadoAdapter.findEstado(estadoText);
                }
                if (activity.selectedEstado != null && !activity.estadoCompleteView.getText().toString().isEmpty()
                        && activity.estadoAdapter.containsName(estadoText)) {
                    estadoError.setVisibility(View.GONE);
                } else {
                    estadoError.setVisibility(View.VISIBLE);
                    if (focusView == null) {
                        focusView = activity.estadoCompleteView;
                    }
                    valid = false;
                }

                TextView documentoError = activity.findViewById(R.id.txt_erro_documento);
                // The document counts as present only if the current bitmap converts to a
                // non-empty byte array. A missing document shows its label but never takes focus,
                // because it has no input to focus.
                byte[] documentoBytes = XmlUtils.bitmapToBytes(activity.documentBitmap);
                if (documentoBytes != null && documentoBytes.length != 0) {
                    documentoError.setVisibility(View.GONE);
                } else {
                    documentoError.setVisibility(View.VISIBLE);
                    valid = false;
                }

                if (focusView != null) {
                    focusView.requestFocus();
                }

                // Nothing is built or saved on any failure, so the user stays on the screen with
                // the labels shown. The stored document is the captured path, not the bitmap.
                if (valid) {
                    Endereco endereco = new Endereco.EnderecoBuilder()
                            .setDsBairro(activity.bairroEditText.getText().toString())
                            .setCidade(activity.selectedCidade)
                            .setEstado(activity.selectedEstado)
                            .setDsComplemento(activity.complementoEditText.getText().toString())
                            .setDsLogradouro(activity.logradouroEditText.getText().toString())
                            .setNrCep(activity.cepEditText.getText().toString())
                            .setNrResidencia(activity.numeroEditText.getText().toString())
                            .setDocumento(new Documento.DocumentoBuilder()
                                    .setPathDocumento(activity.capturedUri)
                                    .build()
                            )
                            .build();

                    activity.dadosCadastro.setEndereco(endereco);

                    // Serializes the whole registration record, not just the address, and replaces
                    // the stored JSON under the same key that saveAddress writes.
                    activity.jsonDados = activity.gson.toJson(activity.dadosCadastro);

                    activity.preferencesHelper.setPreference("jsonDadosUsuario", activity.jsonDados);

                    activity.startActivity(new Intent(activity, UsuarioCpfActivity.class));
                    // Finishing removes this screen from the back stack, so back from the CPF
                    // screen does not return here.
                    activity.finish();
                }
                return;
            }
            case 1:
                activity.saveAddress();
                return;
            default: {
                // Camera and gallery are offered in that order, and the activity itself is passed
                // as the dialog's owner.
                ArrayList<OpcaoAnexo> sources = new ArrayList<>(Arrays.asList(OpcaoAnexo.CAMERA, OpcaoAnexo.GALERIA));
                activity.showSourceDialog(activity.self, sources);
            }
        }
    }
}
