/*
 * Background POST requests for DashboardFrotaActivity, with mode choosing which of three requests
 * doInBackground runs and how onPostExecute applies the result on the main thread. Mode 0 sends a
 * candidatura and hands the reply to DashboardFrotaActivity.proceedWithCandidatura. Mode 1 fetches
 * the candidatura list, and any other mode sends a driver candidatura; both store the reply in the
 * activity's cachedValue and post a callback on its handler. Each request builds a form body
 * dsXML=<data>…</data>, posts it with 15-second connect and read timeouts, and returns the reply
 * lines joined with newlines.
 */
package br.com.midemex;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import br.com.midemex.util.DriverAppColumns;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpPostTask extends AsyncTask {
   public final int mode;
   public final DashboardFrotaActivity activity;

   public HttpPostTask(DashboardFrotaActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      switch(this.mode) {
         case 0:
            return this.sendCandidatura((String[])params);
         case 1:
            return this.fetchListaCandidatura((String[])params);
         default:
            return this.sendMotoristaCandidatura((String[])params);
      }
   }

   @Override
   public final void onPostExecute(Object param) {
      switch(this.mode) {
         case 0:
            // The dialog is closed before the reply is handled, so it also goes away when the
            // request failed and the reply is empty; exceptions from proceedWithCandidatura are
            // only printed.
            String response = (String)param;
            Dialog dialog = this.activity.progressDialog;
            if (dialog != null && dialog.isShowing()) {
               this.activity.progressDialog.dismiss();
            }

            try {
               DashboardFrotaActivity.proceedWithCandidatura(this.activity, response);
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
         case 1:
            String listaCandidatura = (String)param;
            try {
               // A null here is the failure signal from fetchListaCandidatura, so a failed fetch
               // keeps the old cachedValue and posts nothing.
               if (listaCandidatura != null) {
                  this.activity.cachedValue = listaCandidatura;
                  this.activity.handler.post(this.activity.syncCallback);
               }
            } catch (Exception e) {
               Log.e("dashboardFrota", e.getMessage());
            } finally {
               // Runs on success, null and exception alike, so the pull-to-refresh spinner always
               // stops.
               this.activity.swipeRefreshLayout.setRefreshing(false);
            }
            break;
         default:
            String shouldRefresh = (String)param;

            try {
               // Unlike mode 1 there is no null test: the reply is stored and refreshTask is
               // posted either way, even when a failed request left it empty.
               this.activity.cachedValue = shouldRefresh;
               this.activity.handler.post(this.activity.refreshTask);
            } catch (Exception e) {
               e.printStackTrace();
            }
      }
   }

   @Override
   public final void onProgressUpdate(Object[] values) {
      switch(this.mode) {
         case 0:
            // Progress values are only cast to Integer[]; no view is changed in any mode.
            Integer[] progress = (Integer[])values;
            break;
         case 1:
            Integer[] listProgress = (Integer[])values;
            break;
         default:
            Integer[] otherProgress = (Integer[])values;
      }
   }

   /**
    * Expects [url, cdPessoaEstabelecimento, cdPessoaMotoristaCandidatura], concatenated into the
    * XML as given. Any exception is printed, and whatever was read so far is returned, so the
    * caller gets an empty or partial reply, never null.
    */
   private final String sendCandidatura(String... strParamJson) {
      String response = "";

      try {
         String url = strParamJson[0];
         String dsXml = "dsXML=<data><cdPessoaEstabelecimento>" + strParamJson[1] + "</cdPessoaEstabelecimento>";
         dsXml = dsXml + "<cdPessoaMotoristaCandidatura>" + strParamJson[2] + "</cdPessoaMotoristaCandidatura>";
         dsXml = dsXml + "<uiAPP>YOUR_APP_ID</uiAPP>";
         dsXml = dsXml + "<cdTipoCondutor>" + this.activity.appPreferences.getTipoCondutor() + "</cdTipoCondutor>";
         dsXml = dsXml + "<nrVersao>2.235</nrVersao>";
         dsXml = dsXml + "<cdTipoApp>" + DriverAppColumns.driverType + "</cdTipoApp>";
         dsXml = dsXml + "</data>";
         Log.d("CampoCandi", dsXml);
         // Content-Length counts UTF-8 bytes, not characters: a value containing ã adds two bytes
         // for that one character.
         byte[] postData = dsXml.getBytes(StandardCharsets.UTF_8);
         int postDataLength = postData.length;
         HttpURLConnection conn = (HttpURLConnection)(new URL(url)).openConnection();
         conn.setRequestMethod("POST");
         conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         conn.setRequestProperty("charset", "utf-8");
         conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
         conn.setDoOutput(false);
         conn.setConnectTimeout(15000);
         conn.setReadTimeout(15000);
         try (OutputStream wr = new DataOutputStream(conn.getOutputStream())) {
            wr.write(postData);
         }

         conn.connect();
         try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            while(true) {
               String strLine = in.readLine();
               if (strLine == null) {
                  break;
               }

               // readLine drops line terminators, so each line gets a newline back; a reply with
               // lines a and b becomes a, newline, b, newline.
               response = response + strLine + "\n";
            }
         } finally {
            conn.disconnect();
         }
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }

      return response;
   }

   /**
    * Takes only cdPessoaMotorista in strParamJson[0] and posts to a fixed endpoint. Unlike the two
    * send methods, it returns null on any exception, which onPostExecute uses to skip the update.
    */
   private final String fetchListaCandidatura(String... strParamJson) {
      String response = "";

      try {
         StringBuilder dsXml = new StringBuilder();
         dsXml.append("dsXML=<data><cdPessoaMotorista>");
         dsXml.append(strParamJson[0]);
         dsXml.append("</cdPessoaMotorista>");
         String url = dsXml.toString() + "<uiAPP>YOUR_APP_ID</uiAPP>";
         url = url + "<nrVersao>2.235</nrVersao>";
         url = url + "<cdTipoApp>" + DriverAppColumns.driverType + "</cdTipoApp>";
         String body = url + "</data>";
         Log.d("ListaCandidatura", body);
         byte[] postData = body.getBytes(StandardCharsets.UTF_8);
         int postDataLength = postData.length;
         HttpURLConnection conn = (HttpURLConnection)(new URL("http://api.example/WsTerminal.asmx/GetListaCandidatura")).openConnection();
         conn.setRequestMethod("POST");
         conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         conn.setRequestProperty("charset", "utf-8");
         conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
         conn.setDoOutput(false);
         conn.setConnectTimeout(15000);
         conn.setReadTimeout(15000);
         try (OutputStream wr = new DataOutputStream(conn.getOutputStream())) {
            wr.write(postData);
         }

         conn.connect();
         try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            while(true) {
               String strLine = in.readLine();
               if (strLine == null) {
                  break;
               }

               response = response + strLine + "\n";
            }
         } finally {
            conn.disconnect();
         }
      } catch (Exception e) {
         System.out.println(e.getMessage());
         response = null;
      }

      return response;
   }

   /**
    * Expects [url, cdPessoaMotoristaCandidatura] and sends a shorter body with only that code and
    * uiAPP. Failure handling matches sendCandidatura, returning the text read so far.
    */
   private final String sendMotoristaCandidatura(String... strParamJson) {
      String response = "";

      try {
         String url = strParamJson[0];
         String dsXml = "dsXML=<data><cdPessoaMotoristaCandidatura>" + strParamJson[1] + "</cdPessoaMotoristaCandidatura>";
         dsXml = dsXml + "<uiAPP>YOUR_APP_ID</uiAPP>";
         dsXml = dsXml + "</data>";
         byte[] postData = dsXml.getBytes(StandardCharsets.UTF_8);
         int postDataLength = postData.length;
         HttpURLConnection conn = (HttpURLConnection)(new URL(url)).openConnection();
         conn.setRequestMethod("POST");
         conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         conn.setRequestProperty("charset", "utf-8");
         conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
         conn.setDoOutput(false);
         conn.setConnectTimeout(15000);
         conn.setReadTimeout(15000);
         try (OutputStream wr = new DataOutputStream(conn.getOutputStream())) {
            wr.write(postData);
         }

         conn.connect();
         try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            while(true) {
               String strLine = in.readLine();
               if (strLine == null) {
                  break;
               }

               response = response + strLine + "\n";
            }
         } finally {
            conn.disconnect();
         }
      } catch (Exception error) {
         System.out.println(error.getMessage());
      }

      return response;
   }
}
