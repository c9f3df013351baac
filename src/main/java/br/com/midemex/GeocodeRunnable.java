/*
 * Posts a latitude/longitude pair as form-encoded XML to a remote geocode web service, reads the
 * reply and passes the returned country code back to one of two screens. The constructor fixes the
 * target screen, the coordinates and an action code; run sends action 0 to the branch for
 * UsuarioEnderecoActivity and every other value to the branch for FormularioEnderecoActivity, so
 * target must be an instance of the matching class. Each branch does the network I/O first, then
 * parses the reply, then posts any error as a toast to the UI thread.
 */
package br.com.midemex;

import app.form.listeners.AddressLoader;

import reporting.ErrorReporter;

import android.util.Log;

import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.w3c.dom.Element;

public final class GeocodeRunnable implements Runnable {
    /**
     * Held as Object and cast inside action according to the action code; a target of the wrong
     * class throws ClassCastException before any request is made.
     */
    public final Object target;
    public final int action;
    public final double latitude, longitude;

    public GeocodeRunnable(Object target, double latitude, double longitude, int action) {
        this.action = action;
        this.target = target;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only 0 selects the first branch; any other value, including negative ones, falls through
        // to mode 1 and so to the form screen.
        switch (this.action) {
            case 0:
                action(0);
                return;
            default:
                action(1);
                return;
        }
    }

    /**
     * Both branches send the same request; mode 0 stores the result in savedText and brackets the
     * network call with the screen's validator, while mode 1 stores it in pendingValue and reloads
     * the form through AddressLoader.
     */
    private void action(final int mode) {
        ToastRunnable loadingIndicatorRunnable;
        // An empty string means success; any step that sets it to a non-empty value makes the
        // error toast appear at the end of this branch.
        String dsErro = "";
        switch (mode) {
            case 0: {
                final UsuarioEnderecoActivity usuarioEnderecoActivity = (UsuarioEnderecoActivity) target;
                // The matching stop call comes after the try block, so it runs even when the
                // request fails, because every exception is caught there.
                usuarioEnderecoActivity.validator.start("requestLocationPeloWs");
                final StringBuilder strbuffer = new StringBuilder();
                HttpURLConnection conex = null;
                try {
                    /*
                    * METODO PARA BUSCAR ENDEREÇO NO GEOCODE, NECESSITA DE INTERNET
                    */
                    final String dsXML = "dsXML=<data><uiAPP>YOUR_APP_ID</uiAPP><nrLatitude>" + latitude + "</nrLatitude>" +
                            "<nrLongitude>" + longitude + "</nrLongitude>" +
                            "<cdTipoOrigem>13</cdTipoOrigem>" +
                            "<cdTipoPlataforma>2</cdTipoPlataforma>" +
                            "</data>";
                    // Content-Length must count encoded bytes, not characters, so it is taken from
                    // the UTF-8 array; the coordinates go in through Double.toString, e.g. -23.5
                    // becomes <nrLatitude>-23.5</nrLatitude>.
                    final byte[] bDsXml = dsXML.getBytes(Charset.forName(("UTF-8")));
                    final int postLen = bDsXml.length;
                    final URL url = new URL("http://api.example/WsService/WsRepositorio.asmx/GetGeocode");
                    conex = (HttpURLConnection)url.openConnection();
                    conex.setRequestMethod("POST");
                    conex.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conex.setRequestProperty("charset", "utf-8");
                    conex.setRequestProperty("Content-Length", Integer.toString(postLen));
                    conex.setDoOutput(false);
                    // Both timeouts are 15 seconds; a slow server raises SocketTimeoutException,
                    // which the catch below turns into the generic form error.
                    conex.setConnectTimeout(15000);
                    conex.setReadTimeout(15000);
                    DataOutputStream wr = new DataOutputStream(conex.getOutputStream());
                    wr.write(bDsXml);
                    wr.close();
                    conex.connect();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conex.getInputStream()));
                    String line;
                    // Every line read adds a newline, so the buffer stays empty only when nothing
                    // was read, and that empty buffer is what skips the parsing step.
                    while ((line = bufferedReader.readLine()) != null) {
                        strbuffer.append(line);
                        strbuffer.append("\n");
                    }
                    bufferedReader.close();
                    /*
                    * FIM METODO PARA BUSCAR ENDEREÇO NO GEOCODE, NECESSITA DE INTERNET
                    */
                } catch (Exception e) {
                    // Any failure while building, sending or reading lands here; strbuffer may
                    // still hold a partial reply, and that partial text is still handed to the
                    // parser below.
                    dsErro = usuarioEnderecoActivity.getResources().getString(R.string.erro_formulario_string);
                    Log.e("UsuarioEndereco", "Falha no requestLocationPeloWs", e);
                } finally {
                    // conex is null only if openConnection itself failed, so every opened
                    // connection is released whether or not the exchange succeeded.
                    if (conex != null) {
                        conex.disconnect();
                    }
                }
                usuarioEnderecoActivity.validator.stop("requestLocationPeloWs");
                String BufferedReader_s = strbuffer.toString();
                try {
                    if (!BufferedReader_s.isEmpty()) {
                        // The reply carries the inner XML with escaped brackets, so &lt; and &gt;
                        // are turned back into angle brackets before parsing; other entities such
                        // as &amp; stay as they are.
                        final String string6 = BufferedReader_s.replace("&lt;", "<").replace("&gt;", ">");
                        final Element flexertxt = XmlUtils.parseXml(string6);
                        // status, msg and cdPais are each read from the first matching element's
                        // first child; a missing element, or an empty status, throws and ends as
                        // the generic error, while an empty msg or cdPais yields an empty string.
                        final String flexerTXT = flexertxt.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        final String dsMsg = flexertxt.getElementsByTagName("msg").item(0).getChildNodes().item(0) != null ? flexertxt.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue() : "";
                        String tmp = "";
                        // Only status "1" stores the country code; any other status shows msg, so
                        // status 0 with an empty msg stores nothing and shows no toast.
                        if (flexerTXT.equals("1")) {
                            tmp = flexertxt.getElementsByTagName("cdPais").item(0).getChildNodes().item(0) != null ? flexertxt.getElementsByTagName("cdPais").item(0).getChildNodes().item(0).getNodeValue() : "";
                            usuarioEnderecoActivity.savedText = tmp;
                        }
                        else {
                            dsErro = dsMsg;
                        }
                    }
                } catch (Exception e) {
                    Log.e("UsuarioEndereco", e.getMessage());
                    dsErro = usuarioEnderecoActivity.getResources().getString(R.string.erro_formulario_string);
                } finally {
                    // Runs after parsing whether it succeeded or failed, so the progress dialog
                    // closes before any error toast is queued.
                    usuarioEnderecoActivity.hideProgressDialog();
                }
                // The toast is handed to runOnUiThread so that it is shown on the UI thread.
                if (!dsErro.isEmpty()) {
                    loadingIndicatorRunnable = new ToastRunnable(usuarioEnderecoActivity, dsErro, 1);
                    usuarioEnderecoActivity.runOnUiThread(loadingIndicatorRunnable);
                }
                return;
            }
            default: {
                final int requestCode = FormularioEnderecoActivity.INITIAL_CODE;
                FormularioEnderecoActivity formularioEnderecoActivity = (FormularioEnderecoActivity) this.target;
                StringBuilder strbuffer = new StringBuilder();
                String dsErroForm = "";
                HttpURLConnection conex = null;
                try {
                    /*
                    * METODO PARA BUSCAR ENDEREÇO NO GEOCODE, NECESSITA DE INTERNET
                    */
                    final String dsXml = "dsXML=<data><uiAPP>YOUR_APP_ID</uiAPP><nrLatitude>" + latitude + "</nrLatitude>" +
                            "<nrLongitude>" + longitude + "</nrLongitude>" +
                            "<cdTipoOrigem>13</cdTipoOrigem>" +
                            "<cdTipoPlataforma>2</cdTipoPlataforma>" +
                            "</data>";
                    final byte[] bDsXml = dsXml.getBytes(Charset.forName("UTF-8"));
                    final int postLen = bDsXml.length;
                    final URL url = new URL("http://api.example/WsService/WsRepositorio.asmx/GetGeocode");
                    conex = (HttpURLConnection) url.openConnection();
                    conex.setRequestMethod("POST");
                    conex.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conex.setRequestProperty("charset", "utf-8");
                    conex.setRequestProperty("Content-Length", Integer.toString(postLen));
                    conex.setDoOutput(false);
                    conex.setConnectTimeout(15000);
                    conex.setReadTimeout(15000);
                    DataOutputStream wr = new DataOutputStream(conex.getOutputStream());
                    wr.write(bDsXml);
                    wr.close();
                    conex.connect();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conex.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        strbuffer.append(line);
                        strbuffer.append("\n");
                    }
                    bufferedReader.close();
                    /*
                    * FIM METODO PARA BUSCAR ENDEREÇO NO GEOCODE, NECESSITA DE INTERNET
                    */
                } catch (Exception e) {
                    dsErroForm = formularioEnderecoActivity.getResources().getString(R.string.erro_formulario_string);
                    Log.e("FormEndereco", "Falha no requestLocationPeloWs", e);
                } finally {
                    if (conex != null) {
                        conex.disconnect();
                    }
                }
                // Unlike mode 0, this branch has no validator calls; it goes straight from the
                // network result to parsing.
                String BufferedReader_s = strbuffer.toString();
                try {
                    if (!BufferedReader_s.isEmpty()) {
                        String string11 = BufferedReader_s.replace("&lt;", "<").replace("&gt;", ">");
                        Element flexertxt = XmlUtils.parseXml(string11);

                        String flexertxt2 = flexertxt.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        String flexertxt3 = flexertxt.getElementsByTagName("msg").item(0).getChildNodes().item(0) != null ? flexertxt.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue() : "";

                        // Same rule as mode 0: status "1" stores cdPais into pendingValue; any
                        // other status makes msg the error text, which may be empty.
                        if (flexertxt2.equals("1")) {
                            String flexertxt5 = flexertxt.getElementsByTagName("cdPais").item(0).getChildNodes().item(0) != null ? flexertxt.getElementsByTagName("cdPais").item(0).getChildNodes().item(0).getNodeValue() : "";
                            formularioEnderecoActivity.pendingValue = flexertxt5;
                        } else {
                            dsErroForm = flexertxt3;
                        }
                    }
                } catch (Exception e) {
                    dsErroForm = formularioEnderecoActivity.getResources().getString(R.string.erro_formulario_string);
                    Log.e("FormEndereco", "Falha no responseLocationPeloWs", e);
                    // Only parse failures are sent to ErrorReporter; network failures in the try
                    // block above are only logged.
                    ErrorReporter.getInstance().recordException(e);
                } finally {
                    // The form reload with mode 2 is queued every time, even after a failure, and
                    // the error toast, when there is one, is queued after it.
                    formularioEnderecoActivity.runOnUiThread(new AddressLoader(formularioEnderecoActivity, 2));
                    if (!dsErroForm.isEmpty()) {
                        formularioEnderecoActivity.runOnUiThread(new app.form.listeners.ToastRunnable(formularioEnderecoActivity, dsErroForm, 0));
                    }
                }
                return;

            }
        }
    }
}
