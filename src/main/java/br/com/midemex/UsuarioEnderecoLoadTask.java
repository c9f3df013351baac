/*
 * Loads address reference data for UsuarioEnderecoActivity from a remote web service, or shows its
 * progress dialog, depending on mode. Mode 0 fetches the full state list and mode 1 the cities
 * matching the text in the city field. Each POSTs a form-encoded dsXML document, parses the reply
 * into model objects made with their builders, and posts them to the activity's list and adapter
 * on the UI thread. On failure each shows a toast and calls the activity's loadEstados or
 * loadCidades. Any other mode only shows or creates the progress dialog, so it must run on the UI
 * thread.
 */
package br.com.midemex;

import android.text.TextUtils;
import android.util.Log;

import br.com.midemex.model.Cidade;
import br.com.midemex.model.Estado;
import br.com.midemex.util.XmlTagUtils;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.w3c.dom.Element;

public final class UsuarioEnderecoLoadTask implements Runnable {

    /**
     * 0 loads states, 1 loads cities, any other value shows the progress dialog; PlacesRequestTask
     * posts mode 2 for the last case.
     */
    public final int mode;
    public final UsuarioEnderecoActivity activity;

    public UsuarioEnderecoLoadTask(UsuarioEnderecoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Same encoding as PlacesRequestTask: HTML-escape, then URL-encode, so "São" becomes
     * "S%C3%A3o".
     */
    private static String xmlValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(TextUtils.htmlEncode(String.valueOf(value)), "UTF-8");
    }

    /**
     * Modes 0 and 1 make blocking network calls, so those modes belong on a worker thread.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The matching stop call runs after the request whether or not it failed, since
                // the catch absorbs its exceptions.
                this.activity.validator.start("listaEstado");
                StringBuilder response = new StringBuilder();
                try {
                    // The state list needs no filter, so the body carries only the app identifier.
                    String postParameters = "dsXML=<data><uiAPP>" + "YOUR_APP_ID" + "</uiAPP></data>";
                    byte[] postData = postParameters.getBytes(Charset.forName("UTF-8"));
                    int postDataLength = postData.length;
                    URL url = new URL("http://api.example/WsService/WsTerminal.asmx/GetListaEstado");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    conn.setDoOutput(false);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(postData);
                    wr.close();
                    conn.connect();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while (true) {
                        String line = rd.readLine();
                        if (line == null) {
                            break;
                        }
                        response.append(line);
                        response.append("\n");
                    }
                    rd.close();
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("UsuarioEndereco", String.valueOf(e.getMessage()));
                }
                this.activity.validator.stop("listaEstado");
                String responseXml = response.toString();
                String estadosError = "";
                try {
                    // An empty reply means the request failed or returned nothing and is reported
                    // without parsing.
                    if (responseXml.isEmpty()) {
                        estadosError = this.activity.getResources().getString(R.string.nao_foi_possivel_carregar_estados);
                    } else {
                        Element doc = XmlUtils.parseXml(responseXml);
                        int qtdEstados = doc.getElementsByTagName("ObEstado").getLength();
                        // Zero ObEstado elements is treated as a failure, not as an empty list.
                        if (qtdEstados > 0) {
                            final ArrayList<Estado> lidos = new ArrayList<>();
                            for (int i = 0; i < qtdEstados; i++) {
                                // Each index reads the i-th CdEstado, DsEstado and DsUF. An empty
                                // or non-numeric CdEstado makes parseInt throw, which drops the
                                // whole batch, since the list is only posted after the loop
                                // finishes.
                                lidos.add(new Estado.EstadoBuilder().setCdEstado(Integer.parseInt(XmlTagUtils.getElementText(doc, "CdEstado", i, ""))).setDsEstado(XmlTagUtils.getElementText(doc, "DsEstado", i, "")).setDsUF(XmlTagUtils.getElementText(doc, "DsUF", i, "")).build());
                            }
                            // The list and its adapter change on the UI thread.
                            this.activity.runOnUiThread(() -> {
                                // addAll appends, so repeated loads add to the states already
                                // held; the adapter then receives the whole list.
                                this.activity.estados.addAll(lidos);
                                this.activity.estadoAdapter.replaceItems(this.activity.estados);
                            });
                        } else {
                            estadosError = this.activity.getResources().getString(R.string.nao_foi_possivel_carregar_estados);
                        }
                    }
                } catch (Exception e) {
                    estadosError = this.activity.getResources().getString(R.string.nao_foi_possivel_carregar_estados);
                }
                // On any failure the toast is posted and loadEstados is called straight away from
                // this worker thread.
                if (!estadosError.isEmpty()) {
                    this.activity.runOnUiThread(new ToastRunnable(this.activity, estadosError, 0));
                    this.activity.loadEstados();
                }
                return;
            case 1:
                this.activity.validator.start("listaCidades");
                StringBuilder response2 = new StringBuilder();
                try {
                    // The query is the current text of the city field, escaped by xmlValue; an
                    // empty field sends an empty dsCidade.
                    String postParameters2 = "dsXML=<data><dsCidade>" + xmlValue(this.activity.cidadeCompleteView.getText().toString()) + "</dsCidade>";
                    String postParameters3 = postParameters2 + "<uiAPP>" + "YOUR_APP_ID" + "</uiAPP>";
                    String postParameters4 = postParameters3 + "</data>";
                    byte[] postData2 = postParameters4.getBytes(Charset.forName("UTF-8"));
                    int postDataLength2 = postData2.length;
                    URL url2 = new URL("http://api.example/WsService/WsTerminal.asmx/GetListaCidade");
                    HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
                    conn2.setRequestMethod("POST");
                    conn2.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn2.setRequestProperty("charset", "utf-8");
                    conn2.setRequestProperty("Content-Length", Integer.toString(postDataLength2));
                    conn2.setDoOutput(false);
                    conn2.setConnectTimeout(15000);
                    conn2.setReadTimeout(15000);
                    DataOutputStream wr2 = new DataOutputStream(conn2.getOutputStream());
                    wr2.write(postData2);
                    wr2.close();
                    conn2.connect();
                    BufferedReader rd2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
                    while (true) {
                        String line2 = rd2.readLine();
                        if (line2 == null) {
                            break;
                        }
                        response2.append(line2);
                        response2.append("\n");
                    }
                    rd2.close();
                    conn2.disconnect();
                } catch (Exception e) {
                    Log.e("UsuarioEndereco", String.valueOf(e.getMessage()));
                }
                this.activity.validator.stop("listaCidades");
                String cidades = response2.toString();
                String cidadesError = "";
                try {
                    // Unlike mode 0 there is no empty-reply check; the reply goes straight to the
                    // parser, and an exception there or zero ObCidade elements both yield the
                    // cities error.
                    Element doc2 = XmlUtils.parseXml(cidades);
                    int qtdCidades = doc2.getElementsByTagName("ObCidade").getLength();
                    if (qtdCidades > 0) {
                        final ArrayList<Cidade> lidas = new ArrayList<>();
                        for (int i = 0; i < qtdCidades; i++) {
                            // Both CdCidade and CdEstado go through parseInt, so either being
                            // empty or non-numeric fails the whole batch.
                            lidas.add(new Cidade.CidadeBuilder().setCdCidade(Integer.parseInt(XmlTagUtils.getElementText(doc2, "CdCidade", i, ""))).setCdEstado(Integer.parseInt(XmlTagUtils.getElementText(doc2, "CdEstado", i, ""))).setDsCidade(XmlTagUtils.getElementText(doc2, "DsCidade", i, "")).build());
                        }
                        // As with states, addAll appends to cidades before the adapter receives
                        // the full list.
                        this.activity.runOnUiThread(() -> {
                            this.activity.cidades.addAll(lidas);
                            this.activity.cidadeAdapter.replaceItems(this.activity.cidades);
                        });
                    } else {
                        cidadesError = this.activity.getResources().getString(R.string.nao_foi_possivel_carregar_cidades);
                    }
                } catch (Exception e) {
                    cidadesError = this.activity.getResources().getString(R.string.nao_foi_possivel_carregar_cidades);
                }
                // Failure posts the toast and calls loadCidades, mirroring the states branch.
                if (!cidadesError.isEmpty()) {
                    this.activity.runOnUiThread(new ToastRunnable(this.activity, cidadesError, 2));
                    this.activity.loadCidades();
                }
                return;
            default:
                int actualProgress = UsuarioEnderecoActivity.DEFAULT_INDEX;
                // Reuses an existing dialog; otherwise XmlUtils.showProgress creates one with the
                // loading text and the activity keeps it for later calls.
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.show();
                } else {
                    this.activity.progressDialog = XmlUtils.showProgress(this.activity, this.activity.getString(R.string.loading));
                }
        }
    }
}
