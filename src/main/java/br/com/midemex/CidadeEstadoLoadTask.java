/*
 * Runs one of three jobs for UsuarioCnhActivity, chosen by kind: 1 downloads the list of states, 0
 * downloads the cities matching the text in cityInput, and any other value shows the shared
 * loading dialog. The two download jobs post a form body whose dsXML field carries a small XML
 * document, read the whole reply into a string, bracket the request with countdownTimer start and
 * stop, and parse ObEstado or ObCidade records into model objects. Parsed lists go to the UI
 * thread, which extends the activity's lists and refreshes their adapters; failures are reported
 * through UsuarioCnhToastTask, also on the UI thread. The download jobs block on network I/O, so
 * they must run off the main thread.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class CidadeEstadoLoadTask implements Runnable {

    public final UsuarioCnhActivity activity;

    /**
     * Selects the job: 1 for states, 0 for cities, anything else for the loading dialog.
     */
    public final int kind;

    public CidadeEstadoLoadTask(UsuarioCnhActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        UsuarioCnhActivity activity = this.activity;
        switch (this.kind) {
            // Only this job returns without touching the network.
            default:
                // Shows the loading dialog, creating it on first use
                if (activity.progressDialog != null) {
                    activity.progressDialog.show();
                    return;
                } else {
                    // Created on first use and stored, so later calls reuse the same dialog.
                    activity.progressDialog = XmlUtils.showProgress(activity, activity.getString(R.string.app_carregando));
                    return;
                }
            case 1: {
                // Stopped after the request whether it succeeded or failed, since the request's
                // exceptions are caught.
                activity.countdownTimer.start("listaEstado");
                StringBuilder result = new StringBuilder();
                HttpURLConnection conn = null;
                try {
                    // Fixed body carrying only the app identifier; the state list takes no filter.
                    String parameters = "dsXML=" + "<data>" + "<uiAPP>YOUR_APP_UUID</uiAPP>" + "</data>";
                    byte[] postData = parameters.getBytes(StandardCharsets.UTF_8);
                    int postDataLength = postData.length;
                    URL url = new URL("http://api.example/WsService/WsTerminal.asmx/GetListaEstado");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    // Length is the UTF-8 byte count, which exceeds the character count when the
                    // body holds multi-byte characters.
                    conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    conn.setDoOutput(false);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(postData);
                    wr.close();
                    conn.connect();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        // Every line gets a trailing newline, so any reply with at least one line
                        // gives a non-empty string.
                        result.append(line).append("\n");
                    }
                    rd.close();
                } catch (Exception e) {
                    // The empty result is reported by the error toast below
                    Log.e("UsuarioCnh", String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                activity.countdownTimer.stop("listaEstado");

                String resultStr = result.toString();

                String msgToast = "";

                try {
                    // An empty result means the request failed or returned nothing; both end in
                    // the state-list error message.
                    if (resultStr.isEmpty()) {
                        msgToast = activity.getResources().getString(R.string.erro_lista_estados);
                    } else {
                        Element rootElement = XmlUtils.parseXml(resultStr);
                        NodeList dataO = rootElement.getElementsByTagName("ObEstado");

                        int dataOSize = dataO.getLength();

                        if (dataOSize > 0) {
                            // Records are gathered in a local list so activity.estados is changed
                            // only on the UI thread.
                            final ArrayList<Estado> lidos = new ArrayList<>();
                            for (int i = 0; i < dataOSize; i++) {
                                // Records are matched by index i across document-wide tag lists.
                                // If a code comes back empty, Integer.parseInt throws and the
                                // catch below reports the error.
                                String estadoCod = XmlTagUtils.getElementText(rootElement, "CdEstado", i, "");
                                String estadoUF = XmlTagUtils.getElementText(rootElement, "DsUF", i, "");
                                String estadoName = XmlTagUtils.getElementText(rootElement, "DsEstado", i, "");

                                lidos.add(new Estado.EstadoBuilder()
                                        .setCdEstado(Integer.parseInt(estadoCod))
                                        .setDsEstado(estadoName)
                                        .setDsUF(estadoUF)
                                        .build());
                            }

                            // The list and its adapter change on the UI thread.
                            activity.runOnUiThread(() -> {
                                // Appends to whatever estados already holds; nothing here clears
                                // it before adding.
                                activity.estados.addAll(lidos);
                                activity.stateAdapter.replaceItems(activity.estados);
                            });
                        } else {
                            msgToast = activity.getResources().getString(R.string.erro_lista_estados);
                        }
                    }
                } catch (Exception e) {
                    msgToast = activity.getResources().getString(R.string.erro_lista_estados);
                }

                // msgToast stays empty only on success, so a toast is posted only for a failure.
                if (!msgToast.isEmpty()) {
                    activity.runOnUiThread(new UsuarioCnhToastTask(activity, msgToast, 1));
                }

                break;
            }
            case 0:
                activity.countdownTimer.start("listaCidades");

                StringBuilder result = new StringBuilder();
                HttpURLConnection con = null;
                try {
                    // The city name is escaped for the XML and encoded for the form body
                    String dsCidade = URLEncoder.encode(TextUtils.htmlEncode(activity.cityInput.getText().toString()), "UTF-8");
                    // Example: input A&B becomes A&amp;B and then A%26amp%3BB, so the user's
                    // ampersand cannot start a new form field.
                    String parameters = "dsXML=" + "<data>" + "<dsCidade>" + dsCidade + "</dsCidade>";
                    String paramsVal2 = parameters + "<uiAPP>YOUR_APP_UUID</uiAPP>";
                    parameters = paramsVal2 + "</data>";
                    // Content-Length comes from these UTF-8 bytes, as in the state request.
                    byte[] byteParameters = parameters.getBytes(StandardCharsets.UTF_8);
                    int postDataLength = byteParameters.length;

                    URL url = new URL("http://api.example/WsService/WsTerminal.asmx/GetListaCidade");
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.setRequestProperty("charset", "utf-8");
                    con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    con.setDoOutput(false);
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(15000);

                    DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                    dos.write(byteParameters);
                    dos.close();

                    con.connect();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    reader.close();

                } catch (Exception e) {
                    // The empty result is reported by the error toast below
                    Log.e("UsuarioCnh", String.valueOf(e.getMessage()));
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }

                // Stops the timer started under the same key, after success or failure alike.
                activity.countdownTimer.stop("listaCidades");

                // Unlike the state job there is no empty check; an empty result goes straight to
                // parseXml, and whatever it throws is reported by the catch below.
                String resultStr = result.toString();
                String msgToast = "";

                try {
                    Element rootElement = XmlUtils.parseXml(resultStr);
                    NodeList dataO = rootElement.getElementsByTagName("ObCidade");

                    int dataOSize = dataO.getLength();

                    if (dataOSize > 0) {
                        final ArrayList<Cidade> lidas = new ArrayList<>();
                        for (int i = 0; i < dataOSize; i++) {
                            // codEstado holds the CdCidade text and feeds setCdCidade, while
                            // codCidade holds CdEstado and feeds setCdEstado.
                            String codEstado = XmlTagUtils.getElementText(rootElement, "CdCidade", i, "");
                            String codCidade = XmlTagUtils.getElementText(rootElement, "CdEstado", i, "");
                            String nomeCidade = XmlTagUtils.getElementText(rootElement, "DsCidade", i, "");

                            lidas.add(new Cidade.CidadeBuilder()
                                    .setCdCidade(Integer.parseInt(codEstado))
                                    .setCdEstado(Integer.parseInt(codCidade))
                                    .setDsCidade(nomeCidade)
                                    .build());
                        }

                        activity.runOnUiThread(() -> {
                            // Appends to activity.cidades without clearing it, then hands the
                            // whole list to the adapter.
                            activity.cidades.addAll(lidas);
                            activity.cityAdapter.replaceItems(activity.cidades);
                        });
                    } else {
                        msgToast = activity.getResources().getString(R.string.erro_lista_cidades);
                    }
                } catch (Exception e) {
                    msgToast = activity.getResources().getString(R.string.erro_lista_cidades);
                }
                if (!msgToast.isEmpty()) {
                    // UsuarioCnhToastTask shows the same long toast for kind 0 as for any other
                    // kind.
                    activity.runOnUiThread(new UsuarioCnhToastTask(activity, msgToast, 0));
                }
        }
    }
}
