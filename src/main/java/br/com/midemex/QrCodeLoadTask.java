/*
 * Sends the driver's person, branch and driver codes as a single URL-encoded XML form field to the
 * address passed to execute, collecting the answer line by line in the background. The text is
 * then passed to EmbarqueRapidoQrCode.fillQrCode on the main thread, and it is empty whenever the
 * request fails.
 */
package br.com.midemex;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// Asks the base for a new quick-boarding code of the driver and hands the answer to
// EmbarqueRapidoQrCode.fillQrCode.
public final class QrCodeLoadTask extends AsyncTask<String, Integer, String> {
    public final EmbarqueRapidoQrCode activity;
    public final String cdPessoa;
    public final String cdFilial;
    public final String cdMotorista;

    public QrCodeLoadTask(EmbarqueRapidoQrCode activity, String cdPessoa, String cdFilial, String cdMotorista) {
        this.activity = activity;
        this.cdPessoa = cdPessoa;
        this.cdFilial = cdFilial;
        this.cdMotorista = cdMotorista;
    }

    @Override
    public final String doInBackground(String... params) {
        // Stays "" on any failure, so fillQrCode then receives an empty string.
        String s = "";
        try {
            String xml = "<data><cdPessoa>" + cdPessoa + "</cdPessoa><cdFilial>" + cdFilial
                    + "</cdFilial><cdPessoaMotorista>" + cdMotorista + "</cdPessoaMotorista></data>";
            // Only the XML is encoded, so its angle brackets survive form decoding; for example,
            // <data> is sent as %3Cdata%3E.
            byte[] bytes = ("dsXML=" + URLEncoder.encode(xml, "UTF-8")).getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is measured in encoded bytes, which matches what is written to the
            // stream.
            connection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                stream.write(bytes);
            }
            // The answer is decoded as UTF-8; an error status makes getInputStream throw, and the
            // finally still disconnects.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line keeps a trailing newline, so a non-empty answer ends with one.
                    s = s + line + "\n";
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return s;
    }

    @Override
    public final void onPostExecute(String result) {
        // Runs on the main thread, where fillQrCode may update the activity's views.
        EmbarqueRapidoQrCode.fillQrCode(activity, result);
    }
}
