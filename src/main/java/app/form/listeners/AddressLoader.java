/*
 * Fetches state lists (variant 0) or cities matching the typed name (variant 1) by posting an XML
 * form field to a web service. It parses the XML reply into Estado or Cidade objects and appends
 * them to the address form's lists. run does blocking network I/O, which Android does not allow on
 * the main thread. Every change to the form's lists, adapters and toasts goes through
 * runOnUiThread. A failed request or parse leaves the lists untouched and posts an error toast.
 * Variants 2, 3 and any other value only hide the progress dialog.
 */
package app.form.listeners;

import android.text.TextUtils;
import android.util.Log;

import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;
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

public final class AddressLoader implements Runnable {
    public final int variant;

    public final FormularioEnderecoActivity activity;

    public AddressLoader(FormularioEnderecoActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    /**
     * Each variant is a separate path; only variants 0 and 1 touch the network.
     */
    @Override
    public final void run() {
        String dsDireacao = "";
        String resposta = "";
        String postData = "";
        int len = 0;

        FormularioEnderecoActivity activity = this.activity;

        switch (variant) {
            case 0:
                int initialCode = FormularioEnderecoActivity.INITIAL_CODE;

                dsDireacao = "http://api.example/ws/WsTerminal.asmx/GetListaEstado";

                // The states request carries only the app id inside the data element.
                postData = "dsXML=<data><uiAPP>YOUR_APP_ID</uiAPP></data>";

                // Content-Length below is this byte count, so any multi-byte UTF-8 character is
                // counted in full.
                byte[] request = postData.getBytes(Charset.forName("UTF-8"));

                len = request.length;

                try {
                    URL url = new URL(dsDireacao);
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setRequestMethod("POST");
                    urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlc.setRequestProperty("charset", "utf-8");
                    urlc.setRequestProperty("Content-Length", Integer.toString(len));
                    urlc.setDoOutput(false);
                    urlc.setConnectTimeout(15000);
                    urlc.setReadTimeout(15000);

                    // Closing the stream ends the request body before the reply is read.
                    try (DataOutputStream out = new DataOutputStream(urlc.getOutputStream())) {
                        out.write(request);
                    }

                    urlc.connect();

                    try (BufferedReader br = new BufferedReader(new InputStreamReader(urlc.getInputStream()))) {
                        String linha;

                        // readLine drops line ends, and each one is restored with "\n".
                        while ((linha = br.readLine()) != null) {
                            resposta += linha + "\n";
                        }
                    } finally {
                        urlc.disconnect();
                    }

                } catch (Exception e) {
                    // A failed request is only logged. resposta stays empty or partial, and the
                    // parsing below decides whether an error toast is shown.
                    Log.e("FormEndereco", String.valueOf(e.getMessage()), e);
                }

                String mensagem = "";

                try {

                    // An empty reply and a reply with no ObEstado elements both lead to the same
                    // load-error message.
                    if (!resposta.isEmpty()) {
                        Element element = XmlUtils.parseXml(resposta);

                        NodeList nodes = element.getElementsByTagName("ObEstado");

                        if (nodes.getLength() > 0) {
                            // States are first gathered in a local list, so a parse failure
                            // part-way adds nothing to the form's list.
                            final ArrayList<Estado> lidos = new ArrayList<>();
                            for (int i = 0; i < nodes.getLength(); i++) {

                                // An empty or non-numeric CdEstado makes parseInt throw
                                // NumberFormatException. The catch then sets the error message and
                                // the whole batch is dropped.
                                String cdEstado = XmlTagUtils.getElementText(element, "CdEstado", i, "");
                                String dsUF = XmlTagUtils.getElementText(element, "DsUF", i, "");
                                String dsEstado = XmlTagUtils.getElementText(element, "DsEstado", i, "");

                                Estado estado = new Estado.EstadoBuilder()
                                        .setCdEstado(Integer.parseInt(cdEstado))
                                        .setDsEstado(dsEstado)
                                        .setDsUF(dsUF)
                                        .build();

                                lidos.add(estado);
                            }

                            // The list and its adapter change on the UI thread.
                            activity.runOnUiThread(() -> {
                                // addAll appends to whatever estados already holds, and the
                                // adapter is then given the full list.
                                activity.estados.addAll(lidos);
                                activity.estadoAdapter.replaceItems(activity.estados);
                            });
                        } else {
                            mensagem = activity.getResources().getString(R.string.nao_foi_possivel_carregar_estados);
                        }
                    } else {
                        mensagem = activity.getResources().getString(R.string.nao_foi_possivel_carregar_estados);
                    }

                } catch (Exception e) {
                    mensagem = activity.getResources().getString(R.string.nao_foi_possivel_carregar_estados);
                }

                // mensagem is non-empty only when one of the three failure paths above set it.
                if (!mensagem.equals("")) {
                    activity.runOnUiThread(new ToastRunnable(activity, mensagem, 2));
                }
                break;
            case 1:
                int code = FormularioEnderecoActivity.INITIAL_CODE;

                dsDireacao = "http://api.example/ws/WsTerminal.asmx/GetListaCidade";

                try {
                    // The typed city is escaped for the XML and encoded for the form body
                    String dsCidade = URLEncoder.encode(TextUtils.htmlEncode(activity.cidadeField.getText().toString()), "UTF-8");

                    // Unlike the states request, dsCidade comes before uiAPP. For example "São
                    // Paulo" passes through htmlEncode unchanged and then URL-encodes to
                    // S%C3%A3o+Paulo.
                    postData = "dsXML=<data><dsCidade>" + dsCidade + "</dsCidade>";

                    postData += "<uiAPP>YOUR_APP_ID</uiAPP></data>";

                    byte[] request1 = postData.getBytes(Charset.forName("UTF-8"));

                    // The byte count is taken after both encodings, so it matches the bytes
                    // written below.
                    len = request1.length;

                    URL url = new URL(dsDireacao);
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setRequestMethod("POST");
                    urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlc.setRequestProperty("charset", "utf-8");
                    urlc.setRequestProperty("Content-Length", Integer.toString(len));
                    urlc.setDoOutput(false);
                    urlc.setConnectTimeout(15000);
                    urlc.setReadTimeout(15000);

                    try (DataOutputStream out = new DataOutputStream(urlc.getOutputStream())) {
                        out.write(request1);
                    }

                    urlc.connect();

                    try (BufferedReader br = new BufferedReader(new InputStreamReader(urlc.getInputStream()))) {
                        String linha;

                        while ((linha = br.readLine()) != null) {
                            resposta += linha + "\n";
                        }
                    } finally {
                        urlc.disconnect();
                    }

                } catch (Exception e) {
                    // As with states, a failed request is only logged and the parse below decides
                    // the message.
                    Log.e("FormEndereco", String.valueOf(e.getMessage()), e);
                }

                String mensagem1 = "";

                try {

                    // There is no empty-reply check here, so an empty resposta goes straight to
                    // parseXml. If that throws, the catch shows the cities error toast.
                    Element element = XmlUtils.parseXml(resposta);

                    NodeList nodes = element.getElementsByTagName("ObCidade");

                    // A reply without ObCidade elements is treated as a load failure rather than
                    // an empty result.
                    if (nodes.getLength() > 0) {
                        final ArrayList<Cidade> lidas = new ArrayList<>();
                        for (int i = 0; i < nodes.getLength(); i++) {

                            String cdCidade = XmlTagUtils.getElementText(element, "CdCidade", i, "");
                            String cdEstado = XmlTagUtils.getElementText(element, "CdEstado", i, "");
                            String dsCidade = XmlTagUtils.getElementText(element, "DsCidade", i, "");

                            // Both codes go through parseInt; a non-numeric value throws, and the
                            // batch is dropped in favour of the error toast.
                            Cidade cidade = new Cidade.CidadeBuilder()
                                    .setCdCidade(Integer.parseInt(cdCidade))
                                    .setCdEstado(Integer.parseInt(cdEstado))
                                    .setDsCidade(dsCidade)
                                    .build();

                            lidas.add(cidade);
                        }

                        // Appends on the UI thread, then hands the adapter the whole cidades list.
                        activity.runOnUiThread(() -> {
                            activity.cidades.addAll(lidas);
                            activity.cidadeAdapter.replaceItems(activity.cidades);
                        });
                    } else {
                        mensagem1 = activity.getResources().getString(R.string.nao_foi_possivel_carregar_cidades);
                    }

                } catch (Exception e) {
                    mensagem1 = activity.getResources().getString(R.string.nao_foi_possivel_carregar_cidades);
                }

                if (!mensagem1.isEmpty()) {
                    // Posted on the UI thread because run executes off it.
                    activity.runOnUiThread(new ToastRunnable(activity, mensagem1, 1));
                }
                break;
            case 2:
                int initialCode3 = FormularioEnderecoActivity.INITIAL_CODE;

                // Called directly on whatever thread runs this Runnable, not through
                // runOnUiThread.
                activity.hideProgressDialog();
                break;
            case 3:
                int initialCode2 = FormularioEnderecoActivity.INITIAL_CODE;

                activity.hideProgressDialog();
                break;
            default:
                int initialCode4 = FormularioEnderecoActivity.INITIAL_CODE;

                activity.hideProgressDialog();
                break;
        }

    }

}
