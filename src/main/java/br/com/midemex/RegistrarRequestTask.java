/*
 * Posts form-encoded XML to a URL on a background thread and returns the response body as text.
 * Mode 0 sends a single cdPessoa value. Any other mode builds a longer record from the string
 * arguments and from fields of the RegistrarActivity. Both paths use the same request setup,
 * 35-second timeouts and line-by-line reading. onPostExecute then hands the text to a DelayedTask
 * with the same mode number, started on a new thread. The caller must pass a String array long
 * enough for the indexes its mode reads.
 */
package br.com.midemex;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import br.com.midemex.util.XmlUtils;

public final class RegistrarRequestTask extends AsyncTask{

    /**
     * In doInBackground only the non-zero mode reads the activity, for the device id, a stored
     * preference and social-login state. Both modes pass this task on to DelayedTask.
     */
    public RegistrarRequestTask(RegistrarActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }
    public final int mode;
    public final RegistrarActivity activity;

    /**
     * Escapes XML first, then URL-encodes, and that order matters: the entity's own '&' and ';'
     * end up percent-encoded and cannot split the form. For example "a&b" becomes "a&amp;b", then
     * "a%26amp%3Bb". A null value becomes the text "null".
     */
    private static String encodeValue(String value) throws UnsupportedEncodingException {
        String text = String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
        return URLEncoder.encode(text, "UTF-8");
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        switch (this.mode) {
            case 0:
                StringBuilder sb = new StringBuilder();
                try {
                    String[] params = (String[]) objArr;
                    String url = params[0];
                    // params[0] is the URL and params[1] the cdPessoa value. Only that value goes
                    // through encodeValue; the tags and the dsXML= key are written as they stand.
                    String xml = "dsXML=<data><cdPessoa>" + encodeValue(params[1]) + "</cdPessoa>";
                    Charset charset = Charset.forName("UTF-8");
                    // Length is counted on the bytes actually written, so the Content-Length
                    // header matches the body exactly.
                    byte[] bytes = (xml + "</data>").getBytes(charset);
                    int length = bytes.length;
                    HttpURLConnection  httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpURLConnection.setRequestProperty("charset", "utf-8");
                    httpURLConnection.setRequestProperty("Content-Length", Integer.toString(length));
                    httpURLConnection.setDoOutput(false);
                    httpURLConnection.setConnectTimeout(35000);
                    httpURLConnection.setReadTimeout(35000);
                    // The body is written and its stream closed before connect and before the
                    // response is read.
                    try (OutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream())) {
                        dataOutputStream.write(bytes);
                    }
                    httpURLConnection.connect();
                    // Every line read gets a trailing newline, so a non-empty result always ends
                    // with "\n". The finally block disconnects even when reading throws.
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line);
                            sb.append("\n");
                        }
                    } finally {
                        httpURLConnection.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad URL or a timeout, is only printed. The method
                    // then returns whatever was read so far, which may be an empty string.
                    System.out.println(e.getMessage());
                }
                return sb.toString();
            default:
                // fields[0] is the URL. fields[1] to fields[7] fill dsLogin, dsSenha,
                // cdTipoLoginOrigem, dsNome, providerUserId, nrTelefone and cdPaisIdioma, in that
                // order.
                String[]  fields = (String[]) objArr;
                RegistrarActivity registrarActivity = this.activity;
                StringBuilder  sb2 = new StringBuilder();
                try {
                    String  uniqueId = XmlUtils.getDeviceId(registrarActivity.self);
                    // A social login with a non-empty userId sends that id; otherwise fields[5] is
                    // sent. For example, if isSocialLogin is false, fields[5] is sent even when
                    // userId is set.
                    String  providerUserId = registrarActivity.isSocialLogin && !"".equals(registrarActivity.userId) ? registrarActivity.userId : fields[5];
                    String  registerUrl = fields[0];
                    // cdFilial comes from the stored preference, or is empty when the preference
                    // is unset, and is inserted without encodeValue.
                    String   xmlFilial = "dsXML=<data><cdFilial>" + registrarActivity.sharedPreferences.getString("prefCdFilialAtual", "") + "</cdFilial>";
                    String  xmlLogin = (xmlFilial + "<cdTipoOrigem>5</cdTipoOrigem>") + "<dsLogin>" + encodeValue(fields[1]) + "</dsLogin>";
                    // The same rule as providerUserId applies: a social login with a non-empty
                    // origem replaces fields[3]. origem is only read when isSocialLogin is true,
                    // so it must be non-null in that case.
                    String  xmlOrigem = (xmlLogin + "<dsSenha>" + encodeValue(fields[2]) + "</dsSenha>") + "<cdTipoLoginOrigem>" + encodeValue(registrarActivity.isSocialLogin && !registrarActivity.origem.equals("") ? registrarActivity.origem : fields[3]) + "</cdTipoLoginOrigem>";
                    String  xmlNome = (xmlOrigem + "<dsNome>" + encodeValue(fields[4]) + "</dsNome>") + "<providerUserId>" + encodeValue(providerUserId) + "</providerUserId>";
                    // The fixed codes 5, 0 and -1 and the cdUI device id are written as they
                    // stand. Only caller and activity values pass through encodeValue.
                    String  xmlData = ((((((xmlNome + "<nrTelefone>" + encodeValue(fields[6]) + "</nrTelefone>") + "<cdPaisIdioma>" + encodeValue(fields[7]) + "</cdPaisIdioma>") + "<cdUI>" + uniqueId + "</cdUI>") + "<stConfirmaUsuario>0</stConfirmaUsuario>") + "<userID>-1</userID>") + "<cdTipoPessoa>5</cdTipoPessoa>") + "</data>";
                    Charset charset2 = Charset.forName("UTF-8");
                    // An empty imData parameter follows the XML, so the form carries two keys,
                    // dsXML and imData.
                    byte[] bytes2 = (xmlData + "&imData=").getBytes(charset2);
                    int length2 = bytes2.length;
                    // From here, request setup, writing, reading and error handling follow the
                    // same steps as mode 0.
                    HttpURLConnection connection = (HttpURLConnection) new URL(registerUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestProperty("Content-Length", Integer.toString(length2));
                    connection.setDoOutput(false);
                    connection.setConnectTimeout(35000);
                    connection.setReadTimeout(35000);
                    try (OutputStream dataOutputStream2 = new DataOutputStream(connection.getOutputStream())) {
                        dataOutputStream2.write(bytes2);
                    }
                    connection.connect();
                    try (BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        while (true) {
                            String line2 = bufferedReader2.readLine();
                            if (line2 == null) {
                                break;
                            }
                            sb2.append(line2);
                            sb2.append("\n");
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
                return sb2.toString();
        }
    }

    @Override 
    public final void onPostExecute(Object response) {
        String result;
        switch (this.mode) {
            case 0:
                result = (String) response;
                // Each mode passes its text, which may be empty after a failure, to a DelayedTask
                // with the matching mode number. The task runs on a fresh thread, so this method
                // returns at once.
                new Thread(new DelayedTask(0, this, result)).start();
                return;
            default:
                result = (String) response;
                new Thread(new DelayedTask(1, this, result)).start();
                return;
        }
    }
    @Override
    public final void onProgressUpdate(Object[] objArr) {
        switch (this.mode) {
            case 0:
                Integer[] progress = (Integer[])objArr;
                return;
            default:
                Integer[] progressValues = (Integer[])objArr;
        }
    }
    
    }
