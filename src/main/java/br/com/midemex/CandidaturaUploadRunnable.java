/*
 * Sends a finished driver application to a web service as one multipart POST and hands the
 * server's reply back to the UI thread. With mode 0 it only shows the activity's sending dialog.
 * Otherwise it reads login data from preferences, then writes one image part per document in a
 * fixed order. After those come a form-data header and a single XML "<data>" part, with the
 * closing boundary last. The activity fields it reads must already be filled, as
 * CandidaturaFinalizadaUpdater does. Whatever body was read, possibly empty, is posted to a
 * TaskRunnable on the UI thread.
 */
package br.com.midemex;

import app.device.DocumentUtils;
import app.tracking.TaskRunnable;
import br.com.midemex.util.XmlUtils;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class CandidaturaUploadRunnable implements Runnable {
    /**
     * Endpoint that receives the multipart POST.
     */
    private static final String SOAP_FINALIZAR_CADASTRO_CANDIDATURA = "https://apipda.example/WsCadastro/WsTerminal.asmx/FinalizarCadastroCandidatura";
    /**
     * Delimiter between multipart parts. The same value is used in the Content-Type header and in
     * the closing delimiter, so the server can split the body only if these stay identical.
     */
    private static final String CANDIDATURA_MULTIPART_BOUNDARY = "2f9d93959a3bc9d1b8d57c5a1fbb4695";
    /**
     * Used only as the log tag.
     */
    private static final String CANDIDATURA_XML_TAG = "CandidaturaFinalizada";

    /**
     * 0 means show the sending dialog and return. Any other value runs the upload.
     */
    public final int mode;
    public final CandidaturaFinalizadaActivity activity;

    public CandidaturaUploadRunnable(CandidaturaFinalizadaActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Mode 0 returns before any preference reads or network work.
        switch(mode) {
            case 0:
                activity.showSendingDialog();
                return;
        
        default:
            break;
        }
        String cdPessoa = activity.preferencesHelper.getUserId();
        // Needs activity.candidatura and its radio taxi to be set, or the call throws before the
        // try block.
        int cdPessoaEstabelecimento = activity.candidatura.getRadioTaxi().getCdPessoaEstabelecimento();
        // Reads login data four times through getDadosLogin(); any of the four values may be null
        // and is sent as "" below.
        String cdPais = activity.preferencesHelper.getDadosLogin().get("cdPaisIdioma");
        String nrCelular = activity.preferencesHelper.getDadosLogin().get("nrCelular");
        String email = activity.preferencesHelper.getDadosLogin().get("dsLogin");
        String nome = activity.preferencesHelper.getDadosLogin().get("dsNome");
        int tipoCondutor = activity.tipoCondutorIndex;

        StringBuilder responseBody = new StringBuilder();
        HttpURLConnection connection = null;
        DataOutputStream out = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(SOAP_FINALIZAR_CADASTRO_CANDIDATURA);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + CANDIDATURA_MULTIPART_BOUNDARY);
            connection.setDoOutput(true);
            // 180000 ms is three minutes, used for both connecting and reading.
            connection.setConnectTimeout(180000);
            connection.setReadTimeout(180000);

            out = new DataOutputStream(connection.getOutputStream());

            // cpf is read without a null check. CandidaturaFinalizadaUpdater supplies an empty
            // Documento when no CPF record exists.
            byte[] imgCpfBytes = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.cpf.getPathDocumento()));
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgCpf", "imgCpf.jpeg", imgCpfBytes);

            byte[] imgCnhBytes = null;
            // A PDF, matched case-insensitively by MIME type, is treated as a content Uri and only
            // its first page is rendered. Any other type is decoded as a file path.
            if (activity.cnh != null && activity.cnh.getDocumento() != null) {
                String mimeType = activity.cnh.getDocumento().getMimeType();
                String path = activity.cnh.getDocumento().getPathDocumento();
                if (mimeType != null && mimeType.equalsIgnoreCase("application/pdf")) {
                    Uri uri = Uri.parse(path);
                    imgCnhBytes = XmlUtils.bitmapToBytes(DocumentUtils.renderPdfFirstPage(activity.getContentResolver(), uri));
                } else {
                    imgCnhBytes = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(path));
                }
            }
            // writeFilePart is called even when the bytes stayed null. Each image field is
            // therefore always attempted in this fixed order, and writeFilePart decides how null
            // is sent.
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgCnh", "imgCnh.jpeg", imgCnhBytes);

            // RG is decoded only as an image; no PDF branch exists for it.
            byte[] imgRgBytes = null;
            if (activity.rg != null && activity.rg.getDocumento() != null) {
                imgRgBytes = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.rg.getDocumento().getPathDocumento()));
            }
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgRg", "imgRg.jpeg", imgRgBytes);

            byte[] imgRenavamBytes = null;
            // Same PDF-or-image choice as the CNH, applied to the vehicle document.
            if (activity.veiculo != null && activity.veiculo.getDocumento() != null) {
                String mimeType = activity.veiculo.getDocumento().getMimeType();
                String path = activity.veiculo.getDocumento().getPathDocumento();
                if (mimeType != null && mimeType.equalsIgnoreCase("application/pdf")) {
                    Uri uri = Uri.parse(path);
                    imgRenavamBytes = XmlUtils.bitmapToBytes(DocumentUtils.renderPdfFirstPage(activity.getContentResolver(), uri));
                } else {
                    imgRenavamBytes = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(path));
                }
            }
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgRenavam", "imgRenavam.jpeg", imgRenavamBytes);

            // The next four documents are read without null checks and rely on the activity fields
            // being filled.
            byte[] imgApolice = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.apoliceSeguro.getPathDocumento()));
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgApoliceSeguro", "imgApoliceSeguro.jpeg", imgApolice);

            byte[] imgAntecedentes = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.antecedentesPenais.getPathDocumento()));
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgAntecedentesPenais", "imgAntecedentesPenais.jpeg", imgAntecedentes);

            byte[] imgEquidade = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.equidadeGenero.getPathDocumento()));
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgEquidadeGenero", "imgEquidadeGenero.jpeg", imgEquidade);

            byte[] imgExame = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.exameToxicologico.getPathDocumento()));
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgExameToxicologico", "imgExameToxicologico.jpeg", imgExame);

            // The address image is optional, like the CNH and RG above.
            byte[] imgEndereco = null;
            if (activity.endereco != null && activity.endereco.getDocumento() != null) {
                imgEndereco = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.endereco.getDocumento().getPathDocumento()));
            }
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgEndereco", "imgEndereco.jpeg", imgEndereco);

            byte[] imgANTT = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.antt.getPathDocumento()));
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgANTT", "imgANTT.jpeg", imgANTT);

            byte[] imgPis = null;
            if (activity.dadoAdicional != null && activity.dadoAdicional.getPis() != null) {
                imgPis = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.dadoAdicional.getPis().getPathDocumento()));
            }
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgPis", "imgPis.jpeg", imgPis);

            // Unlike the others, this bitmap comes from activity.loadDocumentBitmap rather than
            // directly from BitmapFactory.
            byte[] imgRegistroCondutor = XmlUtils.bitmapToBytes(activity.loadDocumentBitmap(activity.registroCondutor));
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgRegistroCondutor", "imgRegistroCondutor.jpeg", imgRegistroCondutor);

            byte[] imgAutorizacaoTrafego = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.cnpj.getPathDocumento()));
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgAutorizacaoTrafego", "imgAutorizacaoTrafego.jpeg", imgAutorizacaoTrafego);

            byte[] imgContratoSocial = XmlUtils.bitmapToBytes(BitmapFactory.decodeFile(activity.documentoAdicional.getPathDocumento()));
            CandidaturaFinalizadaActivity.writeFilePart(out, "binImgContratoSocial", "imgContratoSocial.jpeg", imgContratoSocial);

            // All file parts come first. This header opens the part that carries the XML data.
            CandidaturaFinalizadaActivity.writeFormDataHeader(out);

            String param;
            // The XML element order here is the order the server receives. The activity's write*
            // helpers emit their own groups of elements in between.
            CandidaturaFinalizadaActivity.writeUtf8(out, ("<data>"));
            param = "cdPessoa";
            // Null preference values are sent as empty elements rather than skipped.
            CandidaturaFinalizadaActivity.writeElement(out, param, cdPessoa == null ? "" : cdPessoa);
            param = "cdPessoaEstabelecimento";
            CandidaturaFinalizadaActivity.writeElement(out, param, String.valueOf(cdPessoaEstabelecimento));
            param = "cdPais";
            CandidaturaFinalizadaActivity.writeElement(out, param, cdPais == null ? "" : cdPais);
            param = "nrCelular";
            CandidaturaFinalizadaActivity.writeElement(out, param, nrCelular == null ? "" : nrCelular);
            param = "dsEmail";
            CandidaturaFinalizadaActivity.writeElement(out, param, email == null ? "" : email);
            param = "dsNome";
            CandidaturaFinalizadaActivity.writeElement(out, param, nome == null ? "" : nome);
            param = "cdTipoCondutor";
            CandidaturaFinalizadaActivity.writeElement(out, param, String.valueOf(tipoCondutor));
            activity.writeEndereco(out);
            param = "nrCPF";
            // The CPF number goes into a CDATA element, unlike the plain elements above.
            CandidaturaFinalizadaActivity.writeCdataElement(out, param, activity.cpf.getNrDocumento());
            activity.writeCnh(out);
            activity.writeRg(out);
            activity.writeVeiculo(out);
            param = "nrApoliceSeguro";
            CandidaturaFinalizadaActivity.writeCdataElement(out, param, activity.apoliceSeguro.getNrDocumento());
            param = "nrTamanhoImgApoliceSeguro";
            // The image-size elements are always sent as 0, whatever the actual byte counts of the
            // image parts.
            CandidaturaFinalizadaActivity.writeElement(out, param, 0);
            activity.writeAntecedentesPenais(out);
            param = "nrEquidadeGenero";
            CandidaturaFinalizadaActivity.writeElement(out, param, activity.equidadeGenero.getNrDocumento());
            param = "nrTamanhoImgEquidadeGenero";
            CandidaturaFinalizadaActivity.writeElement(out, param, 0);
            param = "nrTamanhoImgExameToxicologico";
            CandidaturaFinalizadaActivity.writeElement(out, param, 0);
            activity.writeAntt(out);
            activity.writeDimensaoVeiculo(out);
            activity.writePisAndParents(out);
            activity.writeRastreadores(out);
            activity.writeDadosPessoais(out);
            param = "nrCnpj";
            // The number from documentoAdicional, the social contract record, is what is sent as
            // nrCnpj.
            CandidaturaFinalizadaActivity.writeCdataElement(out, param, activity.documentoAdicional.getNrDocumento());

            CandidaturaFinalizadaActivity.writeUtf8(out, ("</data>"));
            // Ends the XML part's content before the final delimiter.
            CandidaturaFinalizadaActivity.writeUtf8(out, ("\r\n"));
            // The trailing "--" marks the last boundary. writeBytes keeps only the low byte of
            // each char, which is enough for this ASCII text.
            out.writeBytes("--" + CANDIDATURA_MULTIPART_BOUNDARY + "--\r\n");
            out.flush();

            // getResponseCode completes the request and waits for the status, up to the read
            // timeout.
            int httpResponseCode = connection.getResponseCode();
            // Only 2xx statuses read the normal stream. Any other status uses the error stream,
            // which can be null, hence the check below.
            InputStream inputStream = httpResponseCode >= 200 && httpResponseCode < 300 
                    ? connection.getInputStream() 
                    : connection.getErrorStream();

            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line, the last one included, gets a "\n" appended.
                    responseBody.append(line).append("\n");
                }
            } else {
                responseBody.append("");
            }

            Log.d(CANDIDATURA_XML_TAG, "HTTP " + httpResponseCode + " response=" + responseBody);
        } catch(Exception e) {
            Log.e(CANDIDATURA_XML_TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {}
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {}
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        final String responseXml = responseBody.toString();
        // Posted in every case, success or failure, with the collected text.
        activity.runOnUiThread(new TaskRunnable(activity, responseXml, 21));
    }
}
