/*
 * Fetches either the list of estados (option 0) or the cidades for the typed city text (any other
 * option) from a web service. It parses the XML reply and appends the entries to the activity's
 * lists and adapters. Each branch posts a form-encoded body whose single dsXML field carries an
 * XML document, reads the whole reply as text, then parses the ObEstado or ObCidade elements.
 * Network errors are only logged, and the parse stage then decides whether an error toast is
 * posted through ToastRunnable2. The lists filled here back the adapters that CnhFormClickListener
 * validates against and that CnhSpinnerItemListener indexes into.
 */
package app.form.listeners;

import android.util.Log;

import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;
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
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Carrega do servidor a lista de estados (opcao 0) ou de cidades (demais opcoes).
 */
public final class CnhListLoader implements Runnable{

    private final FormularioCnhActivity activity;
    private final int option;

    public CnhListLoader(FormularioCnhActivity activity, int option){
        this.option = option;
        this.activity = activity;
    }

    // Escapa os caracteres especiais de XML do texto digitado
    private static String escaparXml(String texto) {
        // The ampersand is replaced first. Replacing it later would turn the entities made by the
        // other replacements into text such as "&amp;lt;".
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    public final void run() {

        // This does blocking network I/O on the calling thread, so it must not run on the Android
        // main thread. Messages and list changes are posted back through runOnUiThread.
        switch(option){
            case 0:
                int i = FormularioCnhActivity.FLAG_NONE;
                // The reply is collected here, so a failed request leaves it empty, and the parse
                // step below reports that as an error.
                StringBuilder stringBuilder = new StringBuilder();
                HttpURLConnection urlConnection;
                String postURL = "https://api.example/WsService/WsTerminal.asmx/GetListaEstado";

                try {
                    String xmlInput = "dsXML=" +
                            "<data>" +
                            "<uiAPP>APP_ID_PLACEHOLDER</uiAPP>" +
                            "</data>";

                    // Content-Length uses the UTF-8 byte count, which differs from the character
                    // count once the body holds non-ASCII text.
                    byte[] bytes = xmlInput.getBytes(Charset.forName("UTF-8"));
                    int lengthOfData = bytes.length;

                    URL url = new URL(postURL);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(lengthOfData));
                    urlConnection.setDoOutput(false);
                    // Connecting and reading each wait at most 15000 ms, that is 15 seconds,
                    // before an exception ends the request.
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);

                    // Opening the output stream already connects, so the body is written first;
                    // the later connect() call is ignored on an open connection.
                    DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                    output.write(bytes);
                    output.close();
                    urlConnection.connect();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;

                    // Lines are joined back together with "\n", so the parser sees uniform line
                    // endings.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    Log.e("UsuarioCnh", String.valueOf(e.getMessage()));
                }

                String xml = stringBuilder.toString();

                String msg = "";

                try {
                    // An empty reply skips parsing and goes straight to the erro_estados message.
                    if (xml.isEmpty()) {
                        msg = activity.getResources().getString(R.string.erro_estados);
                    } else {
                        Element document = XmlUtils.parseXml(xml);

                        NodeList nodeList = document.getElementsByTagName("ObEstado");

                        int numElements = nodeList.getLength();

                        // A reply that parses but holds no ObEstado elements is treated the same
                        // as a failed request.
                        if (numElements <= 0) {
                            msg = activity.getResources().getString(R.string.erro_estados);
                        } else {
                            final ArrayList<Estado> lidos = new ArrayList<>();
                            for (int k = 0; k < numElements; k++) {
                                // Fields are read by index k for each tag name, so the k-th
                                // CdEstado, DsUF and DsEstado are taken as one state. A CdEstado
                                // that is not a number makes Integer.parseInt throw, which leads
                                // to the catch below.
                                String cdEstado = XmlTagUtils.getElementText(document, "CdEstado", k, "");
                                String dsUFState = XmlTagUtils.getElementText(document, "DsUF", k, "");
                                String dsEstado = XmlTagUtils.getElementText(document, "DsEstado", k, "");

                                // Entries are appended to estados, never cleared, on the UI thread
                                // that owns the list and its adapter. A failure part way adds none.
                                lidos.add(new Estado.EstadoBuilder()
                                        .setCdEstado(Integer.parseInt(cdEstado))
                                        .setDsEstado(dsEstado)
                                        .setDsUF(dsUFState)
                                        .build());
                            }

                            // The list and the adapter are changed only on the UI thread.
                            // replaceItems receives the whole accumulated list, so items from
                            // earlier runs stay visible.
                            activity.runOnUiThread(() -> {
                                activity.estados.addAll(lidos);
                                activity.estadoAdapter.replaceItems(activity.estados);
                            });
                        }
                    }
                } catch (Exception exception) {
                    // Parse errors, bad numbers and resource lookups all end in the same
                    // erro_estados message.
                    msg = activity.getResources().getString(R.string.erro_estados);
                }

                // msg stays empty only on success, so a toast is posted only when some step
                // failed.
                if (!msg.isEmpty()) {
                    activity.runOnUiThread(new ToastRunnable2(activity, msg, 1));
                }

                break;

            default:

                int d = FormularioCnhActivity.FLAG_NONE;
                // stringBuilder, urlConnection, postURL, xml and msg are declared in case 0 but
                // share the scope of the whole switch block, so this branch must assign them
                // before use.
                stringBuilder = new StringBuilder();
                postURL = "https://api.example/WsService/WsTerminal.asmx/GetListaCidade";


                try {
                    // The typed city is XML-escaped and then URL-encoded, because it sits inside
                    // XML inside a form field. For example "A&B" becomes "A&amp;B" and then
                    // "A%26amp%3BB".
                    String dsCidade = escaparXml(activity.cidadeInput.getText().toString());
                    // This body carries the escaped and encoded city text in dsCidade, next to the
                    // same uiAPP element that the estados request sends.
                    String xmlInput = "dsXML=" +
                            "<data>" +
                            "<dsCidade>" + URLEncoder.encode(dsCidade, "UTF-8") + "</dsCidade>" +
                            "<uiAPP>APP_ID_PLACEHOLDER</uiAPP>" +
                            "</data>";

                    byte[] bytes = xmlInput.getBytes(Charset.forName("UTF-8"));
                    int lengthOfData = bytes.length;

                    URL url = new URL(postURL);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", Integer.toString(lengthOfData));
                    urlConnection.setDoOutput(false);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);

                    DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                    output.write(bytes);
                    output.close();
                    urlConnection.connect();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();
                    urlConnection.disconnect();
                } catch (Exception e) {
                    Log.e("UsuarioCnh", String.valueOf(e.getMessage()));
                }

                xml = stringBuilder.toString();

                msg = "";

                try {
                    // Unlike the estados branch, an empty reply goes straight to the parser. If
                    // parsing throws, the catch below shows erro_cidades.
                    Element document = XmlUtils.parseXml(xml);

                    NodeList nodeList = document.getElementsByTagName("ObCidade");

                    int numElements = nodeList.getLength();

                    if (numElements <= 0) {
                        msg = activity.getResources().getString(R.string.erro_cidades);
                    } else {
                        final ArrayList<Cidade> lidas = new ArrayList<>();
                        for (int k = 0; k < numElements; k++) {
                            // As with estados, the k-th CdCidade, CdEstado and DsCidade are paired
                            // by index into one city.
                            String cdCidade = XmlTagUtils.getElementText(document, "CdCidade", k, "");
                            String cdEstadoCidade = XmlTagUtils.getElementText(document, "CdEstado", k, "");
                            String dsCidade = XmlTagUtils.getElementText(document, "DsCidade", k, "");

                            // Cities are appended to activity.cidades without clearing it first,
                            // on the UI thread.
                            lidas.add(new Cidade.CidadeBuilder()
                                    .setCdCidade(Integer.parseInt(cdCidade))
                                    .setCdEstado(Integer.parseInt(cdEstadoCidade))
                                    .setDsCidade(dsCidade)
                                    .build());
                        }

                        // replaceItems gets the full accumulated list. Results from earlier
                        // searches therefore stay in cidadeAdapter and still count for the
                        // containsName check in CnhFormClickListener.
                        activity.runOnUiThread(() -> {
                            activity.cidades.addAll(lidas);
                            activity.cidadeAdapter.replaceItems(activity.cidades);
                        });
                    }
                } catch (Exception exception) {
                    msg = activity.getResources().getString(R.string.erro_cidades);
                }

                if (!msg.isEmpty()) {
                    activity.runOnUiThread(new ToastRunnable2(activity, msg, 0));
                }


                break;
        }
    }
}
