/*
 * Runs a place search against a remote web service for one of two address screens and passes the
 * first reference found to a follow-up UiTask. run builds a form-encoded body whose single dsXML
 * field holds an XML document with the search term, country, coordinates and fixed options. It
 * POSTs that body, reads the whole reply and pulls the first cdReferencia value from it. Mode 0
 * serves UsuarioEnderecoActivity and drives its validator and progress dialog; other modes serve
 * FormularioEnderecoActivity through AddressLoader and ShowProgressRunnable. Failures caught along
 * the way become a localized toast.
 */
package br.com.midemex;

import android.text.TextUtils;
import android.util.Log;

import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;

import app.form.listeners.AddressLoader;

import org.w3c.dom.Element;

import app.ui.tasks.UiTask;

public final class PlacesRequestTask implements Runnable {

    /**
     * Declared as DocumentCaptureActivity but cast in run: mode 0 needs a UsuarioEnderecoActivity
     * and any other mode a FormularioEnderecoActivity, otherwise run throws ClassCastException.
     */
    public final DocumentCaptureActivity context;
    public final String searchTerm;
    public final String countryCode;
    public final double latitude;
    public final double longitude;
    /**
     * Selects the branch in run: 0 for the user address screen, anything else for the address
     * form.
     */
    public final int mode;

    public PlacesRequestTask(DocumentCaptureActivity context, String searchTerm, String countryCode,
                             double latitude, double longitude, int mode) {
        this.mode = mode;
        this.context = context;
        this.searchTerm = searchTerm;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * HTML-escapes the value so it cannot break the XML, then URL-encodes it for the form body;
     * for example "a&b" becomes "a&amp;b" and then "a%26amp%3Bb". A null argument becomes the text
     * "null" through String.valueOf.
     */
    private static String xmlValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(TextUtils.htmlEncode(String.valueOf(value)), "UTF-8");
    }

    /**
     * Does blocking network I/O, so it has to run on a worker thread; UI work is posted back with
     * runOnUiThread.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                UsuarioEnderecoActivity activity = (UsuarioEnderecoActivity) this.context;
                // Stays empty unless a step fails; a non-empty value is both the error flag and
                // the toast text shown later.
                String requestedService = "";
                // Paired with the stop call after the request, which is reached whether or not the
                // request failed because the catch absorbs its exceptions.
                activity.validator.start("requestPlaces");
                StringBuilder response = new StringBuilder();
                HttpURLConnection conn = null;
                try {
                    String postParameters = "dsXML=<data><dsTermo>" + xmlValue(this.searchTerm) + "</dsTermo>";
                    String postParameters2 = postParameters + "<cdPais>" + xmlValue(this.countryCode) + "</cdPais>";
                    // Coordinates are appended with Double.toString and not encoded, so small
                    // values appear in exponent form, e.g. 0.0001 becomes "1.0E-4".
                    String postParameters3 = postParameters2 + "<nrLatitude>" + this.latitude + "</nrLatitude>";
                    String postParameters4 = postParameters3 + "<nrLongitude>" + this.longitude + "</nrLongitude>";
                    String postParameters5 = postParameters4 + "<nrRaio>10000</nrRaio>";
                    String postParameters6 = postParameters5 + "<opt>getPlaces</opt>";
                    String postParameters7 = postParameters6 + "<cdTipoOrigem>13</cdTipoOrigem>";
                    String postParameters8 = postParameters7 + "<uiAPP>" + "YOUR_APP_ID" + "</uiAPP>";
                    String postParameters9 = postParameters8 + "</data>";
                    byte[] postData = postParameters9.getBytes(Charset.forName("UTF-8"));
                    int postDataLength = postData.length;
                    URL url = new URL("https://api.example/WsService/WsRepositorio.asmx/GetGPD");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    // The length comes from the same byte array written below, so the header
                    // matches what is sent.
                    conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    conn.setDoOutput(false);
                    // Connect and read each wait at most 15 seconds; a timeout raises an exception
                    // that lands in the catch and sets the error message.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(postData);
                    wr.close();
                    conn.connect();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Reads the reply line by line, re-adding a newline after each, so the buffer
                    // holds the whole body; an empty buffer later means nothing was received.
                    while (true) {
                        String line = rd.readLine();
                        if (line == null) {
                            break;
                        }
                        response.append(line);
                        response.append("\n");
                    }
                    rd.close();
                } catch (Exception e) {
                    Log.e("UsuarioEndereco", String.valueOf(e.getMessage()));
                    requestedService = activity.getResources().getString(R.string.enderecos_pesquisa_erro);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                activity.validator.stop("requestPlaces");
                String responseXml = response.toString();
                String referenceId = "";
                try {
                    // An empty reply, e.g. after a failed request, skips parsing and leaves
                    // referenceId empty, so only the error toast, if any, follows.
                    if (!responseXml.isEmpty()) {
                        // Turns escaped angle brackets back into markup so that an XML payload
                        // sent as escaped text parses as elements.
                        String responseXml2 = responseXml.replace("&lt;", "<").replace("&gt;", ">");
                        Element doc = XmlUtils.parseXml(responseXml2);
                        // A reply containing "<data></data>" is treated as no results and leaves
                        // referenceId empty without an error.
                        if (!responseXml2.contains("<data></data>")) {
                            int qtdReferencia = doc.getElementsByTagName("cdReferencia").getLength() - 1;
                            // Only the first cdReferencia is used. If there is none, item(0)
                            // returns null and the chained call throws NullPointerException into
                            // the catch below; a first element with no text child leaves
                            // referenceId empty.
                            if (doc.getElementsByTagName("cdReferencia").item(0).getChildNodes().item(0) != null) {
                                referenceId = doc.getElementsByTagName("cdReferencia").item(0).getChildNodes().item(0).getNodeValue();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("UsuarioEndereco", e.getMessage());
                    requestedService = activity.getResources().getString(R.string.enderecos_pesquisa_erro);
                } finally {
                    // The progress dialog is hidden whether parsing succeeded or failed.
                    activity.hideProgressDialog();
                }
                if (!requestedService.isEmpty()) {
                    activity.runOnUiThread(new ToastRunnable(activity, requestedService, 3));
                }
                // A follow-up runs only when a reference was found and the executor still accepts
                // work: mode 2 of UsuarioEnderecoLoadTask shows the progress dialog on the UI
                // thread, then a UiTask with code 12 receives the reference and the saved query
                // text.
                if (!referenceId.isEmpty()) {
                    String query = activity.savedText;
                    ExecutorService executor = activity.executor;
                    if (!executor.isShutdown()) {
                        activity.runOnUiThread(new UsuarioEnderecoLoadTask(activity, 2));
                        executor.execute(new UiTask(activity, referenceId, query, 12));
                    }
                }
                return;
            default:
                int initialCode = FormularioEnderecoActivity.INITIAL_CODE;
                // Same request and parsing as mode 0, but without validator calls, and with the
                // form's own log tag and UI helpers.
                FormularioEnderecoActivity f = (FormularioEnderecoActivity) this.context;
                String requestedService2 = "";
                StringBuilder response2 = new StringBuilder();
                HttpURLConnection conn2 = null;
                try {
                    String postParameters10 = "dsXML=<data><dsTermo>" + xmlValue(this.searchTerm) + "</dsTermo>";
                    String postParameters11 = postParameters10 + "<cdPais>" + xmlValue(this.countryCode) + "</cdPais>";
                    String postParameters12 = postParameters11 + "<nrLatitude>" + this.latitude + "</nrLatitude>";
                    String postParameters13 = postParameters12 + "<nrLongitude>" + this.longitude + "</nrLongitude>";
                    String postParameters14 = postParameters13 + "<nrRaio>10000</nrRaio>";
                    String postParameters15 = postParameters14 + "<opt>getPlaces</opt>";
                    String postParameters16 = postParameters15 + "<cdTipoOrigem>13</cdTipoOrigem>";
                    String postParameters17 = postParameters16 + "<uiAPP>" + "YOUR_APP_ID" + "</uiAPP>";
                    String postParameters18 = postParameters17 + "</data>";
                    byte[] postData2 = postParameters18.getBytes(Charset.forName("UTF-8"));
                    int postDataLength2 = postData2.length;
                    URL url2 = new URL("https://api.example/WsService/WsRepositorio.asmx/GetGPD");
                    conn2 = (HttpURLConnection) url2.openConnection();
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
                } catch (Exception e) {
                    Log.e("FormEndereco", String.valueOf(e.getMessage()));
                    requestedService2 = f.getResources().getString(R.string.enderecos_pesquisa_erro);
                } finally {
                    if (conn2 != null) {
                        conn2.disconnect();
                    }
                }
                String responseXml3 = response2.toString();
                String cdReferencia = "";
                try {
                    if (!responseXml3.isEmpty()) {
                        String responseXml4 = responseXml3.replace("&lt;", "<").replace("&gt;", ">");
                        Element doc2 = XmlUtils.parseXml(responseXml4);
                        if (!responseXml4.contains("<data></data>")) {
                            int qtdReferencia2 = doc2.getElementsByTagName("cdReferencia").getLength() - 1;
                            if (doc2.getElementsByTagName("cdReferencia").item(0).getChildNodes().item(0) != null) {
                                cdReferencia = doc2.getElementsByTagName("cdReferencia").item(0).getChildNodes().item(0).getNodeValue();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("FormEndereco", e.getMessage());
                    requestedService2 = f.getResources().getString(R.string.enderecos_pesquisa_erro);
                } finally {
                    // AddressLoader mode 3 is posted whether parsing succeeded or failed, at the
                    // point where mode 0 hides its progress dialog.
                    f.runOnUiThread(new AddressLoader(f, 3));
                }
                if (!requestedService2.isEmpty()) {
                    f.runOnUiThread(new app.form.listeners.ToastRunnable(f, requestedService2, 3));
                }
                // With a reference, the progress indicator is posted first and then a UiTask with
                // code 22 is queued on the form's executor with the reference and the form's
                // pending value; this branch does not check isShutdown first.
                if (!cdReferencia.isEmpty()) {
                    String query2 = f.pendingValue;
                    f.runOnUiThread(new ShowProgressRunnable(f, 2));
                    UiTask buscaServiceTask = new UiTask(f, cdReferencia, query2, 22);
                    f.executor.execute(buscaServiceTask);
                }
                return;
        }
    }
}
