/*
 * Fetches the state or city list from the terminal web service on a background thread and parses
 * the XML reply with FormularioRgActivity's parsers. It appends the result to the activity's lists
 * on the UI thread, where the adapters read them. The operation name opens and closes the
 * countdown timer around each load. At most one toast is shown per run.
 */
package br.com.midemex;

import android.util.Log;
import android.widget.Toast;

import br.com.midemex.formulariosCandidatura.FormularioRgActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Lists of the CNH sign-up screen. Kind 0 loads the states, kind 1 the cities matching the typed
 * city (both on the activity's executor); kind 2 shows the progress dialog (UI thread). A load
 * reports to countdownTimer, whose callback fills the screen, and toasts erro_estados / erro_cidades when nothing came back.
 */
public final class AsyncTaskLocation implements Runnable {
    public final UsuarioCnhActivity activity;
    public final int kind;

    public AsyncTaskLocation(UsuarioCnhActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * Sends dados as a form-encoded POST to the named service method and returns the body, with
     * each line ending in a newline. Any exception is only logged, so the caller gets whatever was
     * read, often an empty string. The finally block disconnects the connection once it has been
     * opened.
     */
    private static String post(String metodo, String dados) {
        StringBuilder resposta = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            byte[] bytes = dados.getBytes(Charset.forName("UTF-8"));
            conn = (HttpURLConnection) new URL("https://api.example/WsService/WsTerminal.asmx/" + metodo).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length counts UTF-8 bytes, not characters: a "ç" in the body adds 2 bytes but
            // only 1 char.
            conn.setRequestProperty("Content-Length", Integer.toString(bytes.length));
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            DataOutputStream output = new DataOutputStream(conn.getOutputStream());
            output.write(bytes);
            output.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                resposta.append(line).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            Log.e("UsuarioCnh", "" + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resposta.toString();
    }

    @Override
    public final void run() {
        final UsuarioCnhActivity activity = this.activity;
        // Kind 2 only runs ShowProgressRunnable inline and touches neither the network nor the
        // timer, so it has to run on the UI thread.
        if (kind == 2) {
            new ShowProgressRunnable(activity, 2).run();
            return;
        }
        // start and stop both use this same name, so they pair up. stop is reached after success,
        // after an empty answer and after a caught exception alike.
        String operacao = kind == 0 ? "listaEstado" : "listaCidades";
        activity.countdownTimer.start(operacao);
        String erro = "";
        try {
            if (kind == 0) {
                final ArrayList estados = FormularioRgActivity.parseEstados(post("GetListaEstado", "dsXML=<data><uiAPP>APP_ID_PLACEHOLDER</uiAPP></data>"));
                if (estados.isEmpty()) {
                    erro = activity.getResources().getString(R.string.erro_estados);
                } else {
                    // The lists and adapters change only on the UI thread, because the adapters
                    // read them there. The lambda captures the final parsed list.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.estados.addAll(estados);
                            activity.stateAdapter.replaceItems(activity.estados);
                        }
                    });
                }
            } else {
                // The typed city goes inside a form-encoded body, so it is URL-encoded first: "São
                // Paulo" becomes "S%C3%A3o+Paulo".
                String dsCidade = URLEncoder.encode(activity.cityInput.getText().toString(), "UTF-8");
                final ArrayList cidades = FormularioRgActivity.parseCidades(post("GetListaCidade", "dsXML=<data><dsCidade>" + dsCidade + "</dsCidade><uiAPP>APP_ID_PLACEHOLDER</uiAPP></data>"));
                if (cidades.isEmpty()) {
                    erro = activity.getResources().getString(R.string.erro_cidades);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.cidades.addAll(cidades);
                            activity.cityAdapter.replaceItems(activity.cidades);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // A network or parse failure picks the same message by kind as an empty answer does.
            erro = activity.getResources().getString(kind == 0 ? R.string.erro_estados : R.string.erro_cidades);
        }
        activity.countdownTimer.stop(operacao);
        // A final copy is needed so the anonymous Runnable can capture it. An empty message means
        // the load succeeded, so no toast is shown.
        final String mensagem = erro;
        if (!mensagem.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, mensagem, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
