/*
 * Routes clicks on the AutorizacaoTrafego form to one of three actions, picked by the option fixed
 * at construction. Option 0 calls the activity's saveDocument. Option 1 checks that a photo is
 * present, then stores the document and moves on. Any other value opens the picker for the photo
 * source. All state is read from and written to the activity, so one activity can hold several
 * listeners that differ only in option.
 */
package app.form.listeners;

import android.view.View;
import android.widget.TextView;

import br.com.midemex.OpcaoAnexo;
import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioAutorizacaoTrafegoActivity;
import br.com.midemex.model.Documento;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Trata os cliques do formulario de autorizacao de trafego conforme a opcao recebida.
 */
public final class AutorizacaoTrafegoClickListener implements View.OnClickListener{

    private final FormularioAutorizacaoTrafegoActivity activity;
    private final int option;

    public AutorizacaoTrafegoClickListener(FormularioAutorizacaoTrafegoActivity activity, int option){
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (option){
            case 0:
                int c = FormularioAutorizacaoTrafegoActivity.DEFAULT_VALUE;
                activity.saveDocument();
                break;

            case 1:
                int v1 = FormularioAutorizacaoTrafegoActivity.DEFAULT_VALUE;

                TextView errorInvalidFoto = (TextView) activity.findViewById(R.id.text_invalid_foto_fronte_doc);

                // A photo counts as missing when the bitmap converts to null or to zero bytes. In
                // that case the error text is shown and the break leaves the method before
                // anything is stored, so the next module is not opened.
                if(XmlUtils.bitmapToBytes(activity.documentBitmap) == null || XmlUtils.bitmapToBytes(activity.documentBitmap).length == 0){
                    errorInvalidFoto.setVisibility(View.VISIBLE);
                    break;
                }else{
                    errorInvalidFoto.setVisibility(View.GONE);
                }

                // Only the captured URI is set; unlike the CNH and CNPJ flows, no document number
                // is attached to this record.
                Documento docAutorizacaoTrafego = new Documento.DocumentoBuilder()
                        .setPathDocumento(activity.capturedUri)
                        .build();

                String jsonAutorizacao = activity.gson.toJson(docAutorizacaoTrafego);

                // The record is saved as JSON under this key before syncCallback opens module
                // "14". This form goes through syncCallback where the CNH and CNPJ forms use
                // formHelper.
                activity.preferencesHelper.setPreference("jsonAutorizacaoTrafegoCandidatura", jsonAutorizacao);

                activity.syncCallback.abrirProximoModulo("14");

                break;

            default:
                // Offers camera and gallery only, while the CNH form also offers PDF.
                ArrayList<OpcaoAnexo> opcoesAnexo = new ArrayList<>(Arrays.asList(
                        OpcaoAnexo.CAMERA,
                        OpcaoAnexo.GALERIA));

                activity.showSourceDialog(activity.activity, opcoesAnexo);
                break;
        }
    }
}
