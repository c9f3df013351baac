/*
 * Sends cdFilial, cdCorrida and vlCorrida to the ExecPagamentoCorrida endpoint of a remote service
 * and reports the status and message it returns. execPagamentoCorrida posts these values as a
 * dsXML form field on its own single-thread executor and reads the whole reply. In its finally
 * block it hands the reply to onResponseExecPagamentoCorrida, whose Response goes to the caller's
 * callback on the worker thread.
 */
package br.com.midemex.service;

import android.util.Log;

import br.com.midemex.util.XmlUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

public class WsTerminal {
    private final String BASE_URL = "https://apipda.dispatch.example/WsService/WsTerminal.asmx";
    private final String DEBUG_TAG = "WsTerminal";

    /**
     * The callback fires once in every case, before the executor is shut down. A failed request
     * leaves the body empty, which yields status 0 with an empty message.
     */
    public void execPagamentoCorrida(int cdFilial, int cdCorrida, float vlCorrida, OnExecPagamentoCorridaFinish callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Response response = new Response(0, "");
            StringBuilder fullResponse = new StringBuilder();
            HttpURLConnection httpConn = null;
            BufferedReader bufferedReader = null;
            try {
                String dsXml = "dsXML=";
                dsXml += "<data>";
                dsXml += "<cdFilial>" + cdFilial + "</cdFilial>";
                dsXml += "<cdCorrida>" + cdCorrida + "</cdCorrida>";
                // The float is written with Float.toString: 12.5f becomes 12.5, but 1.0E7f becomes
                // 1.0E7, in scientific form.
                dsXml += "<vlCorrida>" + vlCorrida + "</vlCorrida>";
                dsXml += "</data>";
                byte[] dsXmlBytes = dsXml.getBytes(Charset.forName("UTF-8"));
                int postDataLength = dsXmlBytes.length;
                URL url = new URL(BASE_URL + "/ExecPagamentoCorrida");
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConn.setRequestProperty("charset", "utf-8");
                httpConn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                httpConn.setDoOutput(false);
                httpConn.setConnectTimeout(35000);
                httpConn.setReadTimeout(35000);
                DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
                wr.write(dsXmlBytes);
                wr.close();
                httpConn.connect();
                bufferedReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                while (true) {
                    String it = bufferedReader.readLine();
                    if (it == null) {
                        break;
                    }
                    fullResponse.append(it).append("\n");
                }
            } catch (Exception e) {
                response = new Response(0, "Erro fatal no retorno da API");
                Log.e(DEBUG_TAG, e.getMessage());

            } finally {
                // The reader is closed here rather than after the loop, so it is released even
                // when reading fails; an error while closing is ignored.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                callback.callback(onResponseExecPagamentoCorrida(fullResponse.toString()));
                executor.shutdown();
            }
        });
    }

    /**
     * Status 0 is the default: an empty reply gives (0, ""), and a reply with Status 1 and Msg OK
     * gives (1, "OK"). A missing tag, empty text or non-numeric status sets the error message and
     * records the exception to Crashlytics. In that case status stays 0, because both texts are
     * read before parseInt.
     */
    private Response onResponseExecPagamentoCorrida(String response) {
        Response responseObj = new Response(0, "");
        try {
            if (!response.equals("")) {
                Element dsXml = XmlUtils.parseXml(response);

                String status = dsXml.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
                String msg = dsXml.getElementsByTagName("Msg").item(0).getChildNodes().item(0).getNodeValue();

                responseObj.status = Integer.parseInt(status);
                responseObj.msg = msg;
            }
        } catch (Exception e) {
            responseObj.msg = "Erro fatal ao ler resposta do servidor!";
            Log.e(DEBUG_TAG, e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return responseObj;

    }

    public interface OnExecPagamentoCorridaFinish {
        void callback(Response response);
    }

    /**
     * An inner, non-static class, so creating one needs a WsTerminal instance. Its fields are
     * public and mutable, and the no-argument constructor leaves status 0 and msg null.
     */
    public class Response {
        public int status;
        public String msg;

        public Response (){}

        public Response (int status, String msg){
            this.status = status;
            this.msg = msg;
        }
    }
}
