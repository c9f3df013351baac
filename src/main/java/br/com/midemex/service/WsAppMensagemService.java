/*
 * Talks to a remote message inbox over HTTP: one call fetches a recipient's inbox, the other marks
 * a message as read. Each public method starts its own single-thread executor and sends its
 * parameters as a form field named dsXML, whose value is a small XML document. It reads the whole
 * reply as text and shuts the executor down in its finally block. For the inbox, the reply text is
 * parsed into a list of items that goes to the caller's callback on the worker thread. For the
 * read mark, only the server's status is logged.
 */
package br.com.midemex.service;

import android.util.Log;

import br.com.midemex.model.CaixaEntradaAppMensagemItem;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

public class WsAppMensagemService {

    private final String BASE_URL = "https://portal.dispatch.example/WsService/WsAppMensagem.asmx";
    private final String DEBUG_TAG = "WsPushService";

    /**
     * Returns at once. The callback fires once, from the finally block on the worker thread, not
     * on the caller's thread, so UI code must switch threads itself. After any request failure the
     * collected text is empty and the callback receives an empty list.
     */
    public void listaCaixaEntrada(int cdFilial, int cdPessoa, CallbackListaCaixaEntrada callbackListaCaixaEntrada) {
        // Each call creates a new executor, so concurrent calls run in parallel on separate
        // threads. The shutdown in finally lets the single task end and the thread exit.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder response = new StringBuilder();
                HttpURLConnection httpConn = null;
                try {
                    // With cdFilial 1 and cdPessoa 42 the body is
                    // dsXML=<data><cdFilial>1</cdFilial><cdPessoa>42</cdPessoa></data>.
                    // Content-Length below is the UTF-8 byte count of this whole string.
                    String dsXml = "dsXML=";
                    dsXml += "<data>";
                    dsXml += "<cdFilial>" + cdFilial + "</cdFilial>";
                    dsXml += "<cdPessoa>" + cdPessoa + "</cdPessoa>";
                    dsXml += "</data>";
                    Log.d(DEBUG_TAG, dsXml);
                    byte[] dsXmlBytes = dsXml.getBytes(Charset.forName("UTF-8"));
                    int postDataLength = dsXmlBytes.length;
                    URL url = new URL(BASE_URL + "/ListaCaixaEntrada");
                    httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setRequestMethod("POST");
                    httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpConn.setRequestProperty("charset", "utf-8");
                    httpConn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    httpConn.setDoOutput(false);
                    httpConn.setConnectTimeout(60000);
                    httpConn.setReadTimeout(60000);
                    DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
                    try {
                        wr.write(dsXmlBytes);
                    } finally {
                        wr.close();
                    }
                    httpConn.connect();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                    while (true) {
                        String it = bufferedReader.readLine();
                        if (it == null) {
                            break;
                        }
                        // Lines are re-joined with \n, so the parser gets the reply text with its
                        // line breaks normalised.
                        response.append(it).append("\n");
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    // The failure is only logged; whatever text was read before it still reaches
                    // the parser in finally.
                    Log.e(DEBUG_TAG, e.getMessage());
                } finally {
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                    executor.shutdown();
                    // This runs even after an exception, so the caller always gets a list,
                    // possibly empty.
                    callbackListaCaixaEntrada.callback(onResponseListaCaixaEntrada(response.toString()));
                }
            }
        });
    }

    /**
     * Fire-and-forget: there is no callback, and onResponseMarcarMsgLida only logs the outcome on
     * the worker thread. It uses 35 s connect and read timeouts, against 60 s for the inbox.
     */
    public void marcarMensagemLida(int cdAppMensagem, int cdPessoa, int cdFilial) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder response = new StringBuilder();
                HttpURLConnection httpConn = null;
                try {
                    String dsXml = "dsXML=";
                    dsXml += "<data>";
                    dsXml += "<cdPessoa>" + cdPessoa + "</cdPessoa>";
                    dsXml += "<cdAppMensagem>" + cdAppMensagem + "</cdAppMensagem>";
                    dsXml += "<cdFilial>" + cdFilial + "</cdFilial>";
                    dsXml += "</data>";
                    byte[] dsXmlBytes = dsXml.getBytes(Charset.forName("UTF-8"));
                    int postDataLength = dsXmlBytes.length;
                    URL url = new URL(BASE_URL + "/MarcarMensagemLida");
                    httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setRequestMethod("POST");
                    httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpConn.setRequestProperty("charset", "utf-8");
                    httpConn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    httpConn.setDoOutput(false);
                    httpConn.setConnectTimeout(35000);
                    httpConn.setReadTimeout(35000);
                    DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
                    try {
                        wr.write(dsXmlBytes);
                    } finally {
                        wr.close();
                    }
                    httpConn.connect();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                    while (true) {
                        String it = bufferedReader.readLine();
                        if (it == null) {
                            break;
                        }
                        response.append(it).append("\n");
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    Log.e(DEBUG_TAG, e.getMessage());
                } finally {
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                    executor.shutdown();

                    // Called in finally, so an empty reply after a network error is passed on and
                    // ignored there.
                    onResponseMarcarMsgLida(response.toString(), cdAppMensagem);
                }
            }
        });
    }

    /**
     * Reads the text of the first Status and Msg elements. Status "0" means the server refused,
     * and its Msg is logged as an error; any other value is logged as success. A missing element
     * or empty text throws and is only logged.
     */
    private void onResponseMarcarMsgLida(String response, int cdAppMensagem) {
        try {
            if (!response.equals("")) {
                Element dsXml = XmlUtils.parseXml(response);

                String status = dsXml.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
                String msg = dsXml.getElementsByTagName("Msg").item(0).getChildNodes().item(0).getNodeValue();

                if (status.equals("0")) {
                    Log.e(DEBUG_TAG, msg);
                } else {
                    Log.i(DEBUG_TAG, "Mensagem " + cdAppMensagem + " lida!");
                }
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.getMessage());
        }
    }

    /**
     * Never returns null. The list is empty for an empty reply or when there are no
     * ObCaixaEntradaAppMensagem elements. On a parse error it holds the items built before the
     * error.
     */
    public ArrayList<CaixaEntradaAppMensagemItem> onResponseListaCaixaEntrada(String response) {
        ArrayList<CaixaEntradaAppMensagemItem> lista = new ArrayList<>();
        try {
            if (!response.equals("")) {
                Element dsXml = XmlUtils.parseXml(response);

                int obCaixaEntradaAppMensagemCount = dsXml.getElementsByTagName("ObCaixaEntradaAppMensagem").getLength();

                if (obCaixaEntradaAppMensagemCount > 0) {
                    for (int i = 0; i < obCaixaEntradaAppMensagemCount; i++) {
                        // Each field is the i-th occurrence of its tag in the whole document, not
                        // inside block i. Every message block must therefore carry each of these
                        // tags once, with non-empty text; otherwise fields shift between items, or
                        // the null child throws.
                        String cdAppMensagem = dsXml.getElementsByTagName("CdAppMensagem").item(i).getChildNodes().item(0).getNodeValue();
                        String cdFilial = dsXml.getElementsByTagName("CdFilial").item(i).getChildNodes().item(0).getNodeValue();
                        String dtOperacao = dsXml.getElementsByTagName("DtOperacao").item(i).getChildNodes().item(0).getNodeValue();
                        String dsTitulo = dsXml.getElementsByTagName("DsTitulo").item(i).getChildNodes().item(0).getNodeValue();
                        String dsMensagem = dsXml.getElementsByTagName("DsMensagem").item(i).getChildNodes().item(0).getNodeValue();
                        String stLido = dsXml.getElementsByTagName("StLido").item(i).getChildNodes().item(0).getNodeValue();
                        String dsResumo = "";
                        Element obMensagem = (Element) dsXml.getElementsByTagName("ObCaixaEntradaAppMensagem").item(i);
                        // DsResumo is looked up inside block i, so it may be absent or empty
                        // without shifting other items. Both checks keep a missing element or text
                        // from throwing.
                        if(obMensagem.getElementsByTagName("DsResumo").item(0) != null && obMensagem.getElementsByTagName("DsResumo").item(0).getChildNodes().item(0) != null){
                            dsResumo = obMensagem.getElementsByTagName("DsResumo").item(0).getChildNodes().item(0).getNodeValue();
                        }
                        // Without a summary, use the message stripped of tags, cut to 100 chars
                        if(dsResumo == null || dsResumo.isEmpty()){
                            // The lazy pattern removes each tag on its own, so "<b>Oi</b> mundo"
                            // becomes "Oi mundo". That result is under 100 characters and is kept
                            // whole.
                            dsResumo = dsMensagem.replaceAll("\\<.*?\\>", "");
                            if(dsResumo.length() > 100){
                                dsResumo = dsResumo.substring(0, 100);
                            }
                        }

                        // Boolean.parseBoolean accepts only "true" in any case, so StLido "1"
                        // reads as unread. Integer.parseInt throws on a non-numeric code, which
                        // ends the loop.
                        CaixaEntradaAppMensagemItem item = new CaixaEntradaAppMensagemItem.CaixaEntradaAppMensagemItemBuilder()
                                .setDsTitulo(dsTitulo)
                                .setDsMensagem(dsMensagem)
                                .setCdAppMensagem(Integer.parseInt(cdAppMensagem))
                                .setDtOperacao(dtOperacao)
                                .setStLido(Boolean.parseBoolean(stLido))
                                .setCdFilial(Integer.parseInt(cdFilial))
                                .setDsResumo(dsResumo).build();
                        lista.add(item);
                    }
                }
            }
            return lista;
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.getMessage());
        }
        return lista;
    }


    /**
     * Receives the parsed inbox on the worker thread that made the request.
     */
    public interface CallbackListaCaixaEntrada {
        void callback(List<CaixaEntradaAppMensagemItem> lista);
    }
}
