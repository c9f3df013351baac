/*
 * Handles clicks on the CNPJ form. Option 0 calls salvarCnpj, option 1 validates and stores the
 * document, and any other value opens the camera or gallery picker. Validation runs only while
 * tipoSwitch is off; with it on, the record is stored without checking the number or the photo.
 * The number comes from documentoNumero, filled by CnpjPhotoCallback, unless that is empty, in
 * which case the typed text is used.
 */
package app.form.listeners;

import app.device.DocumentUtils;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioCnpjActivity;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Trata os cliques do formulario de CNPJ conforme a opcao recebida.
 */
public final class CnpjFormClickListener implements View.OnClickListener{

    private final FormularioCnpjActivity activity;
    private final int option;

    public CnpjFormClickListener(FormularioCnpjActivity activity, int option){
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        switch (option){
            case 0:

                int v1 = FormularioCnpjActivity.FLAG_NONE;
                activity.salvarCnpj();

                break;

            case 1:

                boolean valid = true;

                // This is the number that gets saved. The same choice is repeated below for
                // validation, so both variables hold the same text.
                String documento = (activity.documentoNumero.isEmpty()) ? activity.documentoInput.getText().toString() : activity.documentoNumero;

                // With tipoSwitch checked, valid stays true and the error texts keep whatever
                // visibility they already had.
                if(!activity.tipoSwitch.isChecked()){

                    TextView errorInvalidRegistro = (TextView) activity.findViewById(R.id.text_invalid_cnpj);

                    String documentoEsperadoManual = (activity.documentoNumero.isEmpty()) ? activity.documentoInput.getText().toString() : activity.documentoNumero;

                    if(!DocumentUtils.isValidDocument(TipoDocumento.CNPJ, documentoEsperadoManual)){
                        errorInvalidRegistro.setVisibility(View.VISIBLE);
                        valid = false;
                    }else{
                        errorInvalidRegistro.setVisibility(View.GONE);
                    }

                    TextView errorInvalidFoto = (TextView) activity.findViewById(R.id.text_invalid_foto_cnpj);

                    // A null or zero-length byte conversion of the bitmap counts as no photo.
                    if(XmlUtils.bitmapToBytes(activity.documentBitmap) == null
                            || XmlUtils.bitmapToBytes(activity.documentBitmap).length == 0){
                        errorInvalidFoto.setVisibility(View.VISIBLE);
                        valid = false;
                    }else{
                        errorInvalidFoto.setVisibility(View.GONE);
                    }

                }


                // The JSON is stored under its preference key before the form helper opens module
                // "17".
                if(valid){
                    Documento docCNPJ = AppHelpers.newDocumentoBuilder(documento)
                            .setPathDocumento(activity.capturedUri)
                            .build();

                    String jsonCnpj = activity.gson.toJson(docCNPJ);


                    activity.preferencesHelper.setPreference("jsonCnpjCandidatura", jsonCnpj);

                    activity.formHelper.abrirProximoModulo("17");
                }

                break;

            default:
                ArrayList<OpcaoAnexo> opcoesAnexo = new ArrayList<>(Arrays.asList(
                        OpcaoAnexo.CAMERA,
                        OpcaoAnexo.GALERIA));

                activity.showSourceDialog(activity.activity, opcoesAnexo);
                break;

        }
    }
}
