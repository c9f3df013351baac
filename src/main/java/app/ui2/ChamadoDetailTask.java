/*
 * Asks a server for the details of one ride and shows them in a dialog on the completed rides
 * screen. The background step posts a small XML document naming the branch and ride, then reads
 * the whole reply as text. The UI step parses that reply. When the status is "1" it builds a
 * Chamado with addresses, coordinates, category, value, distance, twenty classifier slots and the
 * expense entries, and passes it to the fragment's detail dialog. The fragment's progress dialog
 * is dismissed whatever the outcome, so the caller is expected to have shown it before starting
 * the task.
 */
package app.ui2;

import android.os.AsyncTask;
import android.util.Log;

import br.com.midemex.model.Chamado;
import br.com.midemex.model.Classificador;
import br.com.midemex.model.TipoPdaFinal;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Holds the target fragment and the two identifiers that go into the request body. All three are
 * fixed at construction, so a new task is needed for each lookup.
 */
public final class ChamadoDetailTask extends AsyncTask {
    public final CompletedRideFragment screen;
    public final int branchId;
    public final int chamadoId;

    public ChamadoDetailTask(CompletedRideFragment screen, int branchId, int chamadoId) {
        this.screen = screen;
        this.branchId = branchId;
        this.chamadoId = chamadoId;
    }

    /**
     * Must be started with a String array whose first element is the endpoint URL, because the
     * varargs are cast straight to String[].
     */
    @Override
    public final Object doInBackground(Object[] params) {
        String[] urls = (String[]) params;
        // Starts empty so that a failure before any reply line is read returns "", which
        // onPostExecute treats as "nothing to show".
        String response = "";
        try {
            String url = urls[0];
            // The body is a single form field whose value is the XML, built by plain concatenation
            // of the two integer ids.
            String xml = "dsXML=<data><cdFilial>" + this.branchId + "</cdFilial>";
            xml = xml + "<cdChamado>" + this.chamadoId + "</cdChamado>";
            // Content-Length is taken from the encoded byte count, not the character count, so
            // multi-byte UTF-8 characters are counted correctly.
            byte[] body = (xml + "</data>").getBytes(Charset.forName("UTF-8"));
            int length = body.length;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(length));
            connection.setDoOutput(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Closing the stream in try-with-resources finishes the request body before the reply
            // is read.
            try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                stream.write(body);
            }
            connection.connect();
            // Each line is appended with a trailing newline. A two-line reply "a" and "b"
            // therefore becomes "a\nb\n".
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response = response + line + "\n";
                }
            } finally {
                connection.disconnect();
            }
            return response;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return response;
        }
    }

    /**
     * Runs on the UI thread with the string from doInBackground. Every parse error is caught
     * below, so a bad reply only logs and never reaches the dialog.
     */
    @Override
    public final void onPostExecute(Object object) {
        String response = (String) object;
        CompletedRideFragment completedRideFragment = this.screen;
        try {
            if (!response.equals("")) {
                Element element = XmlUtils.parseXml(response);
                // Reads the text of the first status element. If that element is missing or empty
                // this throws and drops into the catch block.
                String status = element.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                int despesaCount = element.getElementsByTagName("despesa").getLength();
                int chamadoCount = element.getElementsByTagName("chamado").getLength();
                ArrayList<Classificador> classificadores = new ArrayList<>();
                // Only status "1" leads to a dialog. Any other status leaves the screen unchanged
                // apart from dismissing the progress dialog.
                if (status.equals("1")) {
                    String nrChamado;
                    String dsEnderecoOrigem;
                    String dsEnderecoDestino;
                    String vlChamado;
                    String nrKM;
                    String dsCategoria;
                    String latLngDestino;
                    String latLngOrigem;
                    // Ride fields come from the first occurrence of each tag in the whole
                    // document, not from inside a particular chamado element.
                    if (chamadoCount > 0) {
                        nrChamado = element.getElementsByTagName("nrChamado").item(0).getChildNodes().item(0).getNodeValue();
                        dsEnderecoOrigem = element.getElementsByTagName("dsEnderecoOrigem").item(0).getChildNodes().item(0).getNodeValue();
                        // Latitude and longitude are joined with a comma. For example, "-23.5" and
                        // "-46.6" become "-23.5,-46.6".
                        latLngOrigem = element.getElementsByTagName("nrLatOrigem").item(0).getChildNodes().item(0).getNodeValue()
                                + "," + element.getElementsByTagName("nrLngOrigem").item(0).getChildNodes().item(0).getNodeValue();
                        dsEnderecoDestino = element.getElementsByTagName("dsEnderecoDestino").item(0).getChildNodes().item(0).getNodeValue();
                        latLngDestino = element.getElementsByTagName("nrLatDestino").item(0).getChildNodes().item(0).getNodeValue()
                                + "," + element.getElementsByTagName("nrLngDestino").item(0).getChildNodes().item(0).getNodeValue();
                        dsCategoria = element.getElementsByTagName("dsCategoria").item(0).getChildNodes().item(0).getNodeValue();
                        vlChamado = element.getElementsByTagName("vlChamado").item(0).getChildNodes().item(0).getNodeValue();
                        nrKM = element.getElementsByTagName("nrKM").item(0).getChildNodes().item(0).getNodeValue();
                        // Always produces exactly twenty classifiers, numbered 0 to 19. A slot
                        // whose tags are absent or empty still gets an entry with blank label and
                        // value.
                        for (int i = 0; i < 20; ++i) {
                            String index = Integer.toString(i);
                            String label;
                            // Checks that the tag exists and has a child node before reading it,
                            // so a missing slot yields "" instead of an exception.
                            if (element.getElementsByTagName("dsLabelClassificador" + index) != null
                                    && element.getElementsByTagName("dsLabelClassificador" + index).getLength() > 0
                                    && element.getElementsByTagName("dsLabelClassificador" + index).item(0).getChildNodes().getLength() > 0) {
                                label = element.getElementsByTagName("dsLabelClassificador" + index).item(0).getChildNodes().item(0).getNodeValue();
                            } else {
                                label = "";
                            }
                            String value;
                            if (element.getElementsByTagName("dsClassificador" + index) != null
                                    && element.getElementsByTagName("dsClassificador" + index).getLength() > 0
                                    && element.getElementsByTagName("dsClassificador" + index).item(0).getChildNodes().getLength() > 0) {
                                value = element.getElementsByTagName("dsClassificador" + index).item(0).getChildNodes().item(0).getNodeValue();
                            } else {
                                value = "";
                            }
                            // The label read from dsLabelClassificadorN is stored through
                            // setIdClassificador, and the dsClassificadorN text through
                            // setDsClassificador.
                            classificadores.add(new Classificador.ClassificadorBuilder().setIdClassificador(label).setDsClassificador(value).build());
                        }
                    } else {
                        // With status "1" but no chamado element, the dialog is still shown, with
                        // every text field blank and an empty classifier list.
                        latLngDestino = "";
                        nrKM = "";
                        dsCategoria = "";
                        latLngOrigem = "";
                        vlChamado = "";
                        nrChamado = "";
                        dsEnderecoDestino = "";
                        dsEnderecoOrigem = "";
                    }
                    ArrayList<TipoPdaFinal> tiposPdaFinal = new ArrayList<>();
                    // One expense entry is made per despesa element. Entry i takes the i-th
                    // occurrence of each of the three tags in document order.
                    for (int i = 0; i < despesaCount; ++i) {
                        String cdTipoPDAFinal;
                        // A tag with no text in position i gives "". Its code is then passed
                        // through XmlUtils.toInt like any other value.
                        if (element.getElementsByTagName("cdTipoPDAFinal") != null
                                && element.getElementsByTagName("cdTipoPDAFinal").getLength() > 0
                                && element.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().getLength() > 0
                                && element.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().item(0) != null) {
                            cdTipoPDAFinal = element.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().item(0).getNodeValue();
                        } else {
                            cdTipoPDAFinal = "";
                        }
                        String dsTipoPDAFinal;
                        if (element.getElementsByTagName("dsTipoPDAFinal") != null
                                && element.getElementsByTagName("dsTipoPDAFinal").getLength() > 0
                                && element.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().getLength() > 0
                                && element.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().item(0) != null) {
                            dsTipoPDAFinal = element.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().item(0).getNodeValue();
                        } else {
                            dsTipoPDAFinal = "";
                        }
                        String dsConteudo;
                        if (element.getElementsByTagName("dsConteudo") != null
                                && element.getElementsByTagName("dsConteudo").getLength() > 0
                                && element.getElementsByTagName("dsConteudo").item(i).getChildNodes().getLength() > 0
                                && element.getElementsByTagName("dsConteudo").item(i).getChildNodes().item(0) != null) {
                            dsConteudo = element.getElementsByTagName("dsConteudo").item(i).getChildNodes().item(0).getNodeValue();
                        } else {
                            dsConteudo = "";
                        }
                        tiposPdaFinal.add(new TipoPdaFinal.TipoPdaFinalBuilder()
                                .setCdTipoPDAFinal(XmlUtils.toInt(cdTipoPDAFinal))
                                .setDsTipoPDAFinal(dsTipoPDAFinal).setDsConteudo(dsConteudo).build());
                    }
                    // The ride id is copied from the fragment's selectedChamado, not read from the
                    // reply. All other values come from the parsed fields above.
                    completedRideFragment.showDetailDialog(new Chamado.ChamadoBuilder().setCdChamado(completedRideFragment.selectedChamado.getCdChamado()).setNrChamado(nrChamado)
                            .setDsCategoria(dsCategoria).setVlChamado(vlChamado).setDsLogradouroOrigem(dsEnderecoOrigem)
                            .setDsLogradouroDestino(dsEnderecoDestino).setNrKM(nrKM).setClassificadores(classificadores)
                            .setNrLatLngOrigem(latLngOrigem).setNrLatLngDestino(latLngDestino).setTiposPdaFinal(tiposPdaFinal).build());
                }
            }
        } catch (Exception exception) {
            // Failures are logged under the "CorridaConcluida" tag, and the dialog is simply not
            // shown.
            Log.e("CorridaConcluida", exception.getMessage());
        } finally {
            // Placed in finally so the progress dialog closes on success, on a non-"1" status, on
            // an empty reply and on any exception.
            completedRideFragment.progressDialog.dismiss();
        }
    }

    @Override
    public final void onProgressUpdate(Object[] objectArray) {
    }
}
