/*
 * Sends one form-encoded XML request to a server in the background and hands the response text to
 * a DispatchTask on a new thread. Mode 0 posts a driver code, an establishment code and the
 * activity's deviceId. Any other mode posts a location, an escaped trade name and an activity-type
 * code. Both request builders share the same wrapping, headers, 35-second timeouts and
 * line-by-line response reading, and both return an empty or partial string instead of throwing
 * when the exchange fails.
 */
package br.com.midemex;

import app.task.DispatchTask;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public final class ServerPostTask extends AsyncTask {
    /**
     * Selects the request: 0 for the driver and establishment post, any other value for the
     * establishment registration post. doInBackground and onPostExecute both switch on it.
     */
    public final int mode;
    public final CandidatarRadioActivity activity;

    public ServerPostTask(final CandidatarRadioActivity candidatarRadioActivity, final int mode) {
        this.mode = mode;
        this.activity = candidatarRadioActivity;

    }

    /**
     * Escapes the five XML special characters, then URL-encodes the result so the text survives
     * both the XML payload and the form body. The & is replaced first so the entities added
     * afterwards are not escaped again. Example: "A&B" becomes "A&amp;B" and then "A%26amp%3BB". A
     * null text becomes the string "null".
     */
    private static String encodeText(String text) throws java.io.UnsupportedEncodingException {
        String x = String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
        return URLEncoder.encode(x, "UTF-8");
    }

    /**
     * params holds, in order, the URL, latitude, longitude, trade name and activity-type code;
     * only the trade name is escaped, and the rest go into the XML as given.
     */
    private String doInBackgroundEstablishment(String[] params) {
        String response = "";
        try {
            String url = params[0];
            String latitude = params[1];
            String prefix = "dsXML=<data><nrLatitude>";
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            sb.append(latitude);
            sb.append("</nrLatitude>");
            String sb2 = sb.toString();
            StringBuilder sb3 = new StringBuilder();
            sb3.append(sb2);
            sb3.append("<nrLongitude>");
            sb3.append(params[2]);
            sb3.append("</nrLongitude>");
            String sb4 = sb3.toString();
            StringBuilder sb5 = new StringBuilder();
            sb5.append(sb4);
            sb5.append("<dsNomeFantasia>");
            sb5.append(encodeText(params[3]));
            sb5.append("</dsNomeFantasia>");
            String sb6 = sb5.toString();
            StringBuilder sb7 = new StringBuilder();
            sb7.append(sb6);
            sb7.append("<cdTipoAtividade>");
            sb7.append(params[4]);
            sb7.append("</cdTipoAtividade>");
            String sb8 = sb7.toString();
            StringBuilder sb9 = new StringBuilder();
            sb9.append(sb8);
            sb9.append("<uiAPP>APP_ID_PLACEHOLDER</uiAPP>");
            String sb10 = sb9.toString();
            StringBuilder sb11 = new StringBuilder();
            sb11.append(sb10);
            sb11.append("</data>");
            // The body is dsXML= followed by the XML, and Content-Length is its UTF-8 byte count,
            // not its character count.
            byte[] bytes = sb11.toString().getBytes(Charset.forName("UTF-8"));
            int length = bytes.length;
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(length));
            httpURLConnection.setDoOutput(false);
            // Connecting and reading each give up after 35 seconds, and the timeout exception
            // falls into the outer catch.
            httpURLConnection.setConnectTimeout(35000);
            httpURLConnection.setReadTimeout(35000);
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            // If writing fails, the stream is closed before rethrowing, so the outer catch sees
            // the write error.
            try {
                dataOutputStream.write(bytes);
            }
            catch (Throwable th) {
                dataOutputStream.close();
                throw th;
            }
            dataOutputStream.close();
            httpURLConnection.connect();
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                // readLine strips line endings, so each line is re-appended with a newline; a
                // reply of ok becomes ok plus a newline, and an empty reply stays "".
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        return response;
                    }
                    StringBuilder sb12 = new StringBuilder();
                    sb12.append(response);
                    sb12.append(readLine);
                    sb12.append("\n");
                    response = sb12.toString();
                }
            }
            finally {
                // The reader is closed and the connection dropped on every exit, including the
                // return from inside the loop.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                httpURLConnection.disconnect();
            }
        }
        catch (Exception e) {
            // Any failure is printed and the lines read so far are returned; that is an empty
            // string when the failure comes before the reply is read.
            System.out.println(e.getMessage());
        }
        return response;
    }

    /**
     * params holds the URL, the driver code and the establishment code, and the device id comes
     * from the activity. None of these values is escaped before going into the XML.
     */
    private String doInBackground(String[] params) {
        String response = "";
        try {
            String url = params[0];
            String prefix = "dsXML=<data><cdPessoaMotorista>";
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            String cdPessoaMotorista = params[1];
            sb.append(cdPessoaMotorista);
            sb.append("</cdPessoaMotorista>");
            String sb2 = sb.toString();
            StringBuilder sb3 = new StringBuilder();
            sb3.append(sb2);
            sb3.append("<cdPessoaEstabelecimento>");
            sb3.append(params[2]);
            sb3.append("</cdPessoaEstabelecimento>");
            String sb4 = sb3.toString();
            StringBuilder sb5 = new StringBuilder();
            sb5.append(sb4);
            sb5.append("<nrIMEI>");
            sb5.append(this.activity.deviceId);
            sb5.append("</nrIMEI>");
            String sb6 = sb5.toString();
            StringBuilder sb7 = new StringBuilder();
            sb7.append(sb6);
            sb7.append("<uiAPP>APP_ID_PLACEHOLDER</uiAPP>");
            String sb8 = sb7.toString();
            StringBuilder sb9 = new StringBuilder();
            sb9.append(sb8);
            sb9.append("</data>");
            byte[] bytes = sb9.toString().getBytes(Charset.forName("UTF-8"));
            int length = bytes.length;
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(length));
            httpURLConnection.setDoOutput(false);
            httpURLConnection.setConnectTimeout(35000);
            httpURLConnection.setReadTimeout(35000);
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            try {
                dataOutputStream.write(bytes);
            }
            catch (Throwable th) {
                dataOutputStream.close();
                throw th;
            }
            dataOutputStream.close();
            httpURLConnection.connect();
            // try-with-resources closes the reader and finally disconnects, both on the normal
            // return and on a read failure.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()))) {
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        return response;
                    }
                    StringBuilder sb10 = new StringBuilder();
                    sb10.append(response);
                    sb10.append(readLine);
                    sb10.append("\n");
                    response = sb10.toString();
                }
            }
            finally {
                httpURLConnection.disconnect();
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return response;
    }

    /**
     * Processes the registration reply on a new thread rather than the UI thread, by passing it to
     * DispatchTask with code 22.
     */
    private void onPostExecuteEstablishment(String response) {
        new Thread(new DispatchTask(this, response, 22, false)).start();
    }

    /**
     * Same handoff for the mode 0 reply, with code 21.
     */
    private void onPostExecute(String response) {
        new Thread(new DispatchTask(this, response, 21, false)).start();
    }

    /**
     * The casts need the caller to pass an actual String[] instance; an Object[] holding strings
     * would fail with ClassCastException.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                return this.doInBackground((String[]) params);
            default:
                return this.doInBackgroundEstablishment((String[]) params);

        }
    }

    /**
     * Runs on the UI thread after doInBackground and only starts the DispatchTask thread, so the
     * reply itself is handled off the UI thread.
     */
    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0:
                this.onPostExecute((String) result);
                return;
            default:
                this.onPostExecuteEstablishment((String) result);
                return;
        }
    }

    @Override
    public final void onProgressUpdate(final Object[] array) {
        switch (this.mode) {
            case 0:
                final Integer[] progress = (Integer[]) array;
                break;
            default:
                final Integer[] progressValues = (Integer[]) array;
                break;
        }
    }
}
