/*
 * Runs one of four form-encoded POST requests in the background, chosen by mode, and returns the
 * whole response body as text. Mode 0 posts action getAutorizadoEmbarqueDireto and the default
 * mode posts registraPDAAberturaQRU, both to the URL given as argument 0. Modes 1 and 2 post a
 * dsXML field to the fixed GetComplementoChamadoPDA and RegistraAceite endpoints and ignore
 * argument 0. Every mode catches any failure, prints it and returns whatever text was read, which
 * is empty if the request failed. onPostExecute then routes the text by the same mode to a
 * TaskRunnable or a DelayedTask.
 */
package br.com.midemex;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.tracking.TaskRunnable;

public class NetworkTask extends AsyncTask
{
    public final MideMex activity;
    public final int mode;

    /**
     * mode is fixed per instance, and doInBackground and onPostExecute both switch on it, so one
     * object builds one request type and routes its reply in one way.
     */
    public NetworkTask(MideMex mideMex, int mode)
    {
        this.mode = mode;
        activity = mideMex;
    }

    // Codifica um valor para o corpo application/x-www-form-urlencoded
    private static String formEncode(String value) throws UnsupportedEncodingException
    {
        // String.valueOf turns a null argument into the text null rather than throwing. URLEncoder
        // writes a space as + and & as %26, so "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    // Escapa caracteres especiais de XML
    private static String xmlEscape(String value)
    {
        // & is replaced first, so the entities added after it are not escaped again. For example,
        // "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Método executado em background para realizar tarefas que tem esforço computacional e levam algum tempo a serem executados.
     */

    public Object doInBackground(Object[] arg0)
    {
        // Each case keeps its StringBuilder outside the try block, so a failure after some lines
        // were read still returns those lines.
        switch(mode)
        {
            case 0:
                StringBuilder retorno = new StringBuilder();
                int dataLength;

                try
                {
                    // Mode 0 expects [url, cdFilial, dsCampoUnico, dsSenha]; cdFilial is appended
                    // as given, and the last two are form-encoded.
                    String urlString = ((String[])arg0)[0];

                    String params = "action=getAutorizadoEmbarqueDireto&cdTipoOrigem=5&cdFilial=" + ((String[]) arg0)[1];
                    params = params + "&dsCampoUnico=" + formEncode(((String[]) arg0)[2]);
                    params = params + "&dsSenha=" + formEncode(((String[]) arg0)[3]);

                    byte[] data = params.getBytes(StandardCharsets.UTF_8);
                    // Content-Length uses the byte count of the UTF-8 body, so a character such as
                    // é in cdFilial counts as two.
                    dataLength = data.length;

                    URL url = new URL(urlString);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(dataLength));
                    conn.setDoOutput(false);
                    // Connect and read have separate 35-second limits, and the read limit applies
                    // to each read, not to the whole download.
                    conn.setConnectTimeout(35000);
                    conn.setReadTimeout(35000);

                    try( DataOutputStream wr = new DataOutputStream( conn.getOutputStream())) {
                        wr.write( data );
                    }

                    conn.connect();

                    // InputStreamReader without a charset uses the platform default, which is
                    // UTF-8 on Android.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;

                    while ((line = rd.readLine()) != null)
                    {
                        // readLine drops line endings, so \r\n and \n both come back as \n, and a
                        // non-empty result always ends with a newline.
                        retorno.append(line).append("\n");
                    }
                    rd.close();
                    conn.disconnect();
                }
                catch (Exception e)
                {
                    System.  out.println(e.getMessage());
                }

                return retorno.toString();

            case 1:
                StringBuilder httpGetSendObjetoQRU = new StringBuilder();
                int dataLengthGetComplementoChamadoPDA;

                try
                {
                    // Mode 1 expects nine entries. Index 0 is not read, and 1 to 8 fill cdFilial,
                    // cdChamado, cdPessoa, nrLatMoto, nrLngMoto, nrLatOrigem, nrLngOrigem and
                    // stAgendamento in that order. A shorter array throws inside the try, so the
                    // result is an empty string.
                    String urlString = "https://apipda.service.example/WsService/WsPDA.asmx/GetComplementoChamadoPDA";

                    String params = "dsXML=<data><cdFilial>" + ((String[]) arg0)[1] + "</cdFilial>";
                    params = params + "<cdChamado>" + ((String[]) arg0)[2] + "</cdChamado>";
                    params = params + "<cdPessoa>" + ((String[]) arg0)[3] + "</cdPessoa>";
                    params = params + "<nrLatMoto>" + ((String[]) arg0)[4] + "</nrLatMoto>";
                    params = params + "<nrLngMoto>" + ((String[]) arg0)[5] + "</nrLngMoto>";
                    params = params + "<nrLatOrigem>" + ((String[]) arg0)[6] + "</nrLatOrigem>";
                    params = params + "<nrLngOrigem>" + ((String[]) arg0)[7] + "</nrLngOrigem>";
                    params = params + "<stAgendamento>" + ((String[]) arg0)[8] + "</stAgendamento>";
                    params = params + "</data>";

                    byte[] data = params.getBytes(StandardCharsets.UTF_8);
                    dataLengthGetComplementoChamadoPDA = data.length;

                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(dataLengthGetComplementoChamadoPDA));
                    conn.setDoOutput(false);
                    // This call gives up after 6 seconds to connect and 6 to read, against 35 in
                    // the other modes.
                    conn.setConnectTimeout(6000);
                    conn.setReadTimeout(6000);

                    try( DataOutputStream wr = new DataOutputStream( conn.getOutputStream())) {
                        wr.write( data );
                    }

                    conn.connect();

                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;

                    while ((line = rd.readLine()) != null)
                    {
                        httpGetSendObjetoQRU.append(line).append("\n");
                    }
                    rd.close();
                    conn.disconnect();
                }
                catch (Exception e)
                {
                    System.  out.println(e.getMessage());
                }

                return httpGetSendObjetoQRU.toString();

            case 2:
                StringBuilder httpGetSendObjetoChamado = new StringBuilder();
                int dataLengthRegistraAceite;

                try
                {
                    // Mode 2 expects six entries, with index 0 not read. Only dsUsuario is
                    // XML-escaped, and the finished XML is then form-encoded once as a whole. For
                    // dsUsuario "A&B" the XML holds A&amp;B and the body sends A%26amp%3BB, which
                    // the server's form decoding turns back into the escaped XML.
                    String urlString = "https://apipda.service.example/WsService/WsPDA.asmx/RegistraAceite";

                    String xml = "<data><dsUsuario>" + xmlEscape(((String[]) arg0)[1]) + "</dsUsuario>";
                    xml = xml + "<cdFilial>" + ((String[]) arg0)[2] + "</cdFilial>";
                    xml = xml + "<cdAceite>" + ((String[]) arg0)[3] + "</cdAceite>";
                    xml = xml + "<cdPessoa>" + ((String[]) arg0)[4] + "</cdPessoa>";
                    xml = xml + "<cdPessoaMotorista>" + ((String[]) arg0)[5] + "</cdPessoaMotorista>";
                    xml = xml + "</data>";
                    String params = "dsXML=" + formEncode(xml);

                    byte[] data = params.getBytes(StandardCharsets.UTF_8);
                    dataLengthRegistraAceite = data.length;

                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(dataLengthRegistraAceite));
                    conn.setDoOutput(false);
                    conn.setConnectTimeout(35000);
                    conn.setReadTimeout(35000);

                    try( DataOutputStream wr = new DataOutputStream( conn.getOutputStream())) {
                        wr.write( data );
                    }

                    conn.connect();

                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;

                    while ((line = rd.readLine()) != null)
                    {
                        httpGetSendObjetoChamado.append(line).append("\n");
                    }
                    rd.close();
                    conn.disconnect();
                }
                catch (Exception e)
                {
                    System.  out.println(e.getMessage());
                }

                return httpGetSendObjetoChamado.toString();

            default:
                StringBuilder httpGetSendObjetoLogin = new StringBuilder();
                int dataLengthLogin;

                try
                {
                    // The default mode expects [url, cdFilial, dsUsuario, cdPessoa, nrTelefone];
                    // only dsUsuario and nrTelefone are form-encoded.
                    String urlString = ((String[])arg0)[0];

                    String params = "action=registraPDAAberturaQRU&cdTipoOrigem=5&cdFilial=" + ((String[]) arg0)[1];
                    params = params + "&dsUsuario=" + formEncode(((String[]) arg0)[2]);
                    params = params + "&cdPessoa=" + ((String[]) arg0)[3];
                    params = params + "&nrTelefone=" + formEncode(((String[]) arg0)[4]);

                    byte[] data = params.getBytes(StandardCharsets.UTF_8);
                    dataLengthLogin = data.length;

                    URL url = new URL(urlString);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(dataLengthLogin));
                    conn.setDoOutput(false);
                    conn.setConnectTimeout(35000);
                    conn.setReadTimeout(35000);

                    try( DataOutputStream wr = new DataOutputStream( conn.getOutputStream())) {
                        wr.write( data );
                    }

                    conn.connect();

                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;

                    while ((line = rd.readLine()) != null)
                    {
                        httpGetSendObjetoLogin.append(line).append("\n");
                    }
                    rd.close();
                    conn.disconnect();
                }
                catch (Exception e)
                {
                    System.  out.println(e.getMessage());
                }

                return httpGetSendObjetoLogin.toString();
        }
    }

    /**
     * Não irá executar nada enquanto o método doInBackground não terminar. Aqui é onde ocorre toda comunicação com a UI.
     */

    public void onPostExecute(Object result)
    {
        // onPostExecute runs on the UI thread, so runOnUiThread in mode 0 runs its TaskRunnable at
        // once, while mode 1's mainHandler.post queues its DelayedTask instead of running it now.
        // Modes 2 and default start a new thread, so their DelayedTask runs off the UI thread.
        switch(mode)
        {
            case 0:
                String localResult = (String)result;
                activity.runOnUiThread(new TaskRunnable(this, localResult, 24));
                break;
            case 1:
                String resultQru = (String)result;
                try
                {
                    DelayedTask runnable = new DelayedTask(6, this);
                    // The reply travels in the task's value field here; modes 2 and default pass
                    // it through the constructor instead.
                    runnable.value = resultQru;
                    activity.mainHandler.post(runnable);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                break;
            case 2:
                String resultSendObjeto = (String)result;
                new Thread(new DelayedTask(9, this, resultSendObjeto)).start();
                break;
            default:
                String resultLogin = (String)result;
                new Thread(new DelayedTask(10, this, resultLogin)).start();
                break;
        }
    }

    public void onProgressUpdate(Object[] values)
    {
        switch(mode)
        {
            case 0:
                Integer[] localValues = (Integer[])values;
                break;
            case 1:
                Integer[] valuesLocationQru = (Integer[])values;
                break;
            case 2:
                Integer[] valuesSendAceiteQru = (Integer[])values;
                break;
            default:
                Integer[] valuesSendLoginQru = (Integer[])values;
                break;
        }
    }
}
