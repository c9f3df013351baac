/*
 * Fetches the full details of one ride and opens the fragment's detail dialog with them.
 * doInBackground posts the branch, ride id and situation as one XML form field and returns
 * whatever text it read. onPostExecute hands that text to handleResponse, which parses it on the
 * UI thread, builds a Chamado and calls showDetailDialog. The ride id in the dialog comes from the
 * fragment's selectedCall, so that field and progressDialog must both exist when the task
 * finishes.
 */
package app.calls;

import android.os.AsyncTask;
import android.util.Log;

import br.com.midemex.model.Chamado;
import br.com.midemex.model.Classificador;
import br.com.midemex.model.FormaPagamento;
import br.com.midemex.model.TipoPdaFinal;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.w3c.dom.Element;

public final class CorridaDetailsTask extends AsyncTask<String, Integer, String> {
    public final int branchId;
    public final int chamadoId;
    public final CompletedCallsFragment fragment;
    public final String situation;

    public CorridaDetailsTask(CompletedCallsFragment completedCallsFragment, int branchId, int chamadoId, String situation) {
        this.fragment = completedCallsFragment;
        this.branchId = branchId;
        this.chamadoId = chamadoId;
        this.situation = situation;
    }

    /**
     * Only the progress dialog is dismissed when the reply is empty, when the status is not "1",
     * or when an exception occurs (which is logged).
     */
    public final void handleResponse(String response) {
        CompletedCallsFragment completedCallsFragment = this.fragment;
        try {
            // doInBackground never returns null, so an empty string is the only sign that the
            // request failed or the server sent nothing.
            if (!response.equals("")) {
                Element root = XmlUtils.parseXml(response);
                // A missing status tag, or one with no text, throws into the catch.
                String status = root.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                int despesaCount = root.getElementsByTagName("despesa").getLength();
                int chamadoCount = root.getElementsByTagName("chamado").getLength();
                ArrayList<Classificador> classificadores = new ArrayList<>();
                // Any status other than "1" falls through to the finally with nothing shown.
                if (status.equals("1")) {
                    // Every field defaults to "". A reply with status "1" but no chamado element
                    // still opens the dialog, with blank ride fields, no classifiers and only the
                    // despesa entries.
                    String nrChamado = "";
                    String dsEnderecoOrigem = "";
                    String latLngOrigem = "";
                    String dsEnderecoDestino = "";
                    String latLngDestino = "";
                    String dsCategoria = "";
                    String vlChamado = "";
                    String nrKM = "";
                    String dsSimboloMonetario = "";
                    String dsNomePassageiro = "";
                    String dsRetorno = "";
                    String nrEletronico = "";
                    String dsFormaPagamento = "";
                    String dsCodigoPagamento = "";
                    String dsTipoChamado = "";
                    String dsTipoChamadoOrigem = "";
                    String dsInfoMoto = "";
                    String dsCliente = "";
                    // Each tag is read from its first occurrence in the document and must have a
                    // text child; if any is missing, the call throws and the whole dialog is
                    // skipped.
                    if (chamadoCount > 0) {
                        nrChamado = root.getElementsByTagName("nrChamado").item(0).getChildNodes().item(0).getNodeValue();
                        dsEnderecoOrigem = root.getElementsByTagName("dsEnderecoOrigem").item(0).getChildNodes().item(0).getNodeValue();
                        // Coordinates are joined as text: latitude "-23.5" and longitude "-46.6"
                        // give "-23.5,-46.6".
                        latLngOrigem = root.getElementsByTagName("nrLatOrigem").item(0).getChildNodes().item(0).getNodeValue() + "," + root.getElementsByTagName("nrLngOrigem").item(0).getChildNodes().item(0).getNodeValue();
                        dsEnderecoDestino = root.getElementsByTagName("dsEnderecoDestino").item(0).getChildNodes().item(0).getNodeValue();
                        latLngDestino = root.getElementsByTagName("nrLatDestino").item(0).getChildNodes().item(0).getNodeValue() + "," + root.getElementsByTagName("nrLngDestino").item(0).getChildNodes().item(0).getNodeValue();
                        dsCategoria = root.getElementsByTagName("dsCategoria").item(0).getChildNodes().item(0).getNodeValue();
                        vlChamado = root.getElementsByTagName("vlChamado").item(0).getChildNodes().item(0).getNodeValue();
                        nrKM = root.getElementsByTagName("nrKM").item(0).getChildNodes().item(0).getNodeValue();
                        dsSimboloMonetario = root.getElementsByTagName("dsSimboloMonetario").item(0).getChildNodes().item(0).getNodeValue();
                        dsNomePassageiro = root.getElementsByTagName("dsNomePassageiro").item(0).getChildNodes().item(0).getNodeValue();
                        dsRetorno = root.getElementsByTagName("dsRetorno").item(0).getChildNodes().item(0).getNodeValue();
                        nrEletronico = root.getElementsByTagName("nrEletronico").item(0).getChildNodes().item(0).getNodeValue();
                        dsFormaPagamento = root.getElementsByTagName("dsFormaPagamento").item(0).getChildNodes().item(0).getNodeValue();
                        dsCodigoPagamento = root.getElementsByTagName("dsCodigoPagamento").item(0).getChildNodes().item(0).getNodeValue();
                        dsTipoChamado = root.getElementsByTagName("dsTipoChamado").item(0).getChildNodes().item(0).getNodeValue();
                        dsTipoChamadoOrigem = root.getElementsByTagName("dsTipoChamadoOrigem").item(0).getChildNodes().item(0).getNodeValue();
                        dsInfoMoto = root.getElementsByTagName("dsInfoMoto").item(0).getChildNodes().item(0).getNodeValue();
                        dsCliente = root.getElementsByTagName("dsCliente").item(0).getChildNodes().item(0).getNodeValue();
                        // Classifiers are sent as numbered tag pairs.
                        for (int i = 0; i < 20; i++) {
                            String index = Integer.toString(i);
                            // A missing tag, or one with no text, yields "" instead of throwing,
                            // for both the label and the value.
                            String label = (root.getElementsByTagName("dsLabelClassificador" + index) == null || root.getElementsByTagName("dsLabelClassificador" + index).getLength() <= 0 || root.getElementsByTagName("dsLabelClassificador" + index).item(0).getChildNodes().getLength() <= 0) ? "" : root.getElementsByTagName("dsLabelClassificador" + index).item(0).getChildNodes().item(0).getNodeValue();
                            String value = (root.getElementsByTagName("dsClassificador" + index) == null || root.getElementsByTagName("dsClassificador" + index).getLength() <= 0 || root.getElementsByTagName("dsClassificador" + index).item(0).getChildNodes().getLength() <= 0) ? "" : root.getElementsByTagName("dsClassificador" + index).item(0).getChildNodes().item(0).getNodeValue();
                            // An entry is added for every index, so the list always holds 20
                            // classifiers, blank ones included. The label goes into the id field.
                            classificadores.add(new Classificador.ClassificadorBuilder().setIdClassificador(label).setDsClassificador(value).build());
                        }
                    }
                    ArrayList<TipoPdaFinal> tiposPdaFinal = new ArrayList<>();
                    // Expense fields are matched by position across the document: the i-th
                    // cdTipoPDAFinal, dsTipoPDAFinal and dsConteudo are taken as part of the i-th
                    // despesa.
                    for (int i = 0; i < despesaCount; i++) {
                        // The guards turn an absent tag, or an occurrence with no text, into "".
                        String cdTipoPDAFinal = (root.getElementsByTagName("cdTipoPDAFinal") == null || root.getElementsByTagName("cdTipoPDAFinal").getLength() <= 0 || root.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().getLength() <= 0 || root.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().item(0) == null) ? "" : root.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().item(0).getNodeValue();
                        String dsTipoPDAFinal = (root.getElementsByTagName("dsTipoPDAFinal") == null || root.getElementsByTagName("dsTipoPDAFinal").getLength() <= 0 || root.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().getLength() <= 0 || root.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().item(0) == null) ? "" : root.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().item(0).getNodeValue();
                        String dsConteudo = (root.getElementsByTagName("dsConteudo") == null || root.getElementsByTagName("dsConteudo").getLength() <= 0 || root.getElementsByTagName("dsConteudo").item(i).getChildNodes().getLength() <= 0 || root.getElementsByTagName("dsConteudo").item(i).getChildNodes().item(0) == null) ? "" : root.getElementsByTagName("dsConteudo").item(i).getChildNodes().item(0).getNodeValue();
                        // XmlUtils.toInt also receives "" when the code tag is absent or has no
                        // text.
                        tiposPdaFinal.add(new TipoPdaFinal.TipoPdaFinalBuilder().setCdTipoPDAFinal(XmlUtils.toInt(cdTipoPDAFinal)).setDsTipoPDAFinal(dsTipoPDAFinal).setDsConteudo(dsConteudo).build());
                    }
                    // The id comes from selectedCall, not from the reply or chamadoId. dsRetorno
                    // is stored as the first phone number, and the payment gets a fixed code of -1
                    // plus the description and payment code from the reply.
                    completedCallsFragment.showDetailDialog(new Chamado.ChamadoBuilder().setCdChamado(completedCallsFragment.selectedCall.getCdChamado()).setNrChamado(nrChamado).setDsCategoria(dsCategoria).setVlChamado(vlChamado).setDsLogradouroOrigem(dsEnderecoOrigem).setDsLogradouroDestino(dsEnderecoDestino).setNrKM(nrKM).setClassificadores(classificadores).setNrLatLngOrigem(latLngOrigem).setNrLatLngDestino(latLngDestino).setTiposPdaFinal(tiposPdaFinal).setDsSimboloMonetario(dsSimboloMonetario).setDsNomePassageiro(dsNomePassageiro).setNrTelefone1(dsRetorno).setNrEletronico(nrEletronico).setFormaPagamento(new FormaPagamento.FormaPagamentoBuilder().setCdFormaPagamento(-1).setDsFormaPagamento(dsFormaPagamento).setDsCodigoPagamento(dsCodigoPagamento).build()).setDsTipoChamadoOrigem(dsTipoChamadoOrigem).setDsTipoChamado(dsTipoChamado).setDsCliente(dsCliente).setDsInfoMoto(dsInfoMoto).build());
                }
            }
        } catch (Exception e) {
            Log.e("CorridaConcluida", e.getMessage());
        } finally {
            // Runs after success, after an ignored status and after an exception alike.
            completedCallsFragment.progressDialog.dismiss();
        }
    }

    @Override
    public final void onProgressUpdate(Integer[] values) {
    }

    @Override
    public final String doInBackground(String... urls) {
        // Starting from "" means a failure returns the text read so far, or "" if nothing was
        // read.
        String response = "";
        try {
            String url = urls[0];
            // With branch 1, ride 42 and situation "F", the field value is
            // <data><cdFilial>1</cdFilial><cdChamado>42</cdChamado><stSituacao>F</stSituacao></data>.
            String branchXml = "dsXML=<data><cdFilial>" + this.branchId + "</cdFilial>";
            String chamadoXml = branchXml + "<cdChamado>" + this.chamadoId + "</cdChamado>";
            String situationXml = chamadoXml + "<stSituacao>" + this.situation + "</stSituacao>";
            // Content-Length counts UTF-8 bytes, so a non-ASCII situation string adds more than
            // its character count.
            byte[] bytes = (situationXml + "</data>").getBytes(Charset.forName("UTF-8"));
            int length = bytes.length;
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(length));
            httpURLConnection.setDoOutput(false);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            try (DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream())) {
                dataOutputStream.write(bytes);
            }
            httpURLConnection.connect();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            // Each line is appended with a trailing newline; at the end of the stream the
            // accumulated text is returned.
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    return response;
                }
                response = response + line + "\n";
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // The catch returns the partial text rather than null, so a failure before any reply
            // looks to handleResponse like an empty reply.
            return response;
        }
    }

    @Override
    public final void onPostExecute(String result) {
        // Runs on the UI thread, so showDetailDialog and the dismiss in handleResponse happen
        // there.
        handleResponse(result);
    }
}
