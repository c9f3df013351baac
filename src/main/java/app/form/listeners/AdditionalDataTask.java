/*
 * Posts an XML form body carrying a candidacy code to a URL on a background thread and hands the
 * text reply to FormularioDadosAdicionaisVeiculoActivity. doInBackground and onPostExecute switch
 * on the same mode. Mode 0 feeds loadModelosRastreador and closes the dialog through
 * dismissModeloDialog. Every other mode feeds loadTiposRastreador and closes it through
 * dismissTipoDialog. The params are read as a String array with the URL at index 0 and the code at
 * index 1. The matching dialog is closed both when the request throws and after the reply has been
 * handed over.
 */
package app.form.listeners;

import android.os.AsyncTask;
import android.util.Log;

import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisVeiculoActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public final class AdditionalDataTask extends AsyncTask {

    /**
     * Chooses the branch in both doInBackground and onPostExecute: 0 selects the modelo path, and
     * any other value selects the tipo path.
     */
    public final int mode;

    public final FormularioDadosAdicionaisVeiculoActivity activity;

    public AdditionalDataTask(FormularioDadosAdicionaisVeiculoActivity form, int mode) {
        this.mode = mode;
        this.activity = form;
    }

    /**
     * Runs on the AsyncTask worker thread and does blocking network I/O. Its return value becomes
     * the result argument of onPostExecute.
     */
    @Override
    public final Object doInBackground(Object[] param) {
        // Starts empty and is only appended to. If the request fails before any line is read,
        // onPostExecute receives an empty string.
        String resposta = "";
        FormularioDadosAdicionaisVeiculoActivity activity = this.activity;

        switch (mode) {
            case 0:
                try {
                    String dsDireacao = ((String[]) param)[0];

                    // The body is a single form field, dsXML, whose value is the XML document with
                    // param[1] placed between the cdPessoaMotoristaCandidatura tags.
                    String dsXML = "dsXML=<data><uiAPP>YOUR_APP_ID</uiAPP><cdPessoaMotoristaCandidatura>" + ((String[]) param)[1] + "</cdPessoaMotoristaCandidatura>";

                    dsXML += "</data>";

                    // Content-Length is taken from the UTF-8 byte count, not the string length.
                    // For example "ç" is one char but two bytes.
                    byte[] request = dsXML.getBytes(Charset.forName("UTF-8"));
                    int len = request.length;

                    URL url = new URL(dsDireacao);
                    HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
                    urlc.setRequestMethod("POST");
                    urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlc.setRequestProperty("charset","utf-8");
                    urlc.setRequestProperty("Content-Length", Integer.toString(len));
                    urlc.setDoOutput(false);
                    // Each timeout is 15000 ms, applied to opening the connection and to each wait
                    // for reply data.
                    urlc.setConnectTimeout(15000);
                    urlc.setReadTimeout(15000);
                    // try-with-resources closes the stream, which ends the request body before the
                    // reply is read.
                    try (DataOutputStream out = new DataOutputStream(urlc.getOutputStream())) {
                        out.write(request);
                    }

                    urlc.connect();
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(urlc.getInputStream()))) {
                        String linha;

                        // readLine strips line ends, so each line gets "\n" back. A reply with
                        // lines "a" and "b" becomes "a\nb\n".
                        while ((linha = br.readLine()) != null) {
                            resposta += linha + "\n";
                        }
                    } finally {
                        // disconnect sits in finally so the connection is released even when
                        // reading the reply throws.
                        urlc.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or a timeout, ends up here. It is
                    // logged and the modelo dialog is closed, and resposta keeps whatever was read
                    // before the failure.
                    int code = FormularioDadosAdicionaisVeiculoActivity.DEFAULT_CODE;
                    activity.dismissModeloDialog();
                    Log.e("adicionalVeiculo", String.valueOf(e.getMessage()), e);
                }

                break;
            default:
                try {
                    // Same request as mode 0; only the dialog closed on failure differs.
                    String dsDireacao = ((String[]) param)[0];

                    String dsXML = "dsXML=<data><uiAPP>YOUR_APP_ID</uiAPP><cdPessoaMotoristaCandidatura>" + ((String[]) param)[1] + "</cdPessoaMotoristaCandidatura>";

                    dsXML += "</data>";

                    byte[] request = dsXML.getBytes(Charset.forName("UTF-8"));
                    int len = request.length;

                    URL url = new URL(dsDireacao);
                    HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
                    urlc.setRequestMethod("POST");
                    urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlc.setRequestProperty("charset","utf-8");
                    urlc.setRequestProperty("Content-Length", Integer.toString(len));
                    urlc.setDoOutput(false);
                    urlc.setConnectTimeout(15000);
                    urlc.setReadTimeout(15000);
                    try (DataOutputStream out = new DataOutputStream(urlc.getOutputStream())) {
                        out.write(request);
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
                    int code = FormularioDadosAdicionaisVeiculoActivity.DEFAULT_CODE;
                    activity.dismissTipoDialog();
                    Log.e("adicionalVeiculo", String.valueOf(e.getMessage()), e);
                }
                break;
        }

        return resposta;
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        switch (mode) {
            case 0:
                Integer[] valuesCidade = (Integer[]) values;

                break;
            default:
                Integer[] valuesEstado = (Integer[]) values;
                break;
        }
    }

    /**
     * Runs on the UI thread with the string from doInBackground. Dismissal is in finally, so the
     * dialog closes whether the load method succeeds or throws.
     */
    @Override
    public final void onPostExecute(Object result) {
        FormularioDadosAdicionaisVeiculoActivity activity = this.activity;

        switch (mode) {
            case 0:
                try {

                    // Receives an empty string when the request failed; the catch below then keeps
                    // any exception from the load method out of the UI thread.
                    FormularioDadosAdicionaisVeiculoActivity.loadModelosRastreador(activity, (String) result);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    int code = FormularioDadosAdicionaisVeiculoActivity.DEFAULT_CODE;
                    activity.dismissModeloDialog();
                }
                break;
            default:
                try {

                    // Same handling as mode 0, but the reply goes to loadTiposRastreador and the
                    // tipo dialog is closed.
                    FormularioDadosAdicionaisVeiculoActivity.loadTiposRastreador(activity, (String) result);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    int code = FormularioDadosAdicionaisVeiculoActivity.DEFAULT_CODE;
                    activity.dismissTipoDialog();
                }
                break;
        }
    }
}
