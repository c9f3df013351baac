/*
 * Fetches synchronization data for a device from a web service and hands the text answer to a
 * caller's callback. getListaSincronizacao shows a progress dialog and starts GetUrlSincronizacao.
 * That task stores its arguments in the outer fields, posts the form in the background and passes
 * the result to ReceiverSincronizacaoSinc on the UI thread. An empty answer leads to
 * doEfetuaSincronizacao, a retry dialog that reuses those stored fields. The second
 * getListaSincronizacao overload runs SincronizarRadioTask with a ResultCallback instead.
 */
package br.com.midemex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import br.com.midemex.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class SincronizarRadio {
    public Activity activity;
    public SharedPreferences prefs;
    private Handler mHandler = new Handler();

    /**
     * Filled by the GetUrlSincronizacao constructor, so a retry from the dialog repeats the last
     * request.
     */
    public String nrIMEI = "";
    public String cdPessoa = "";
    public String cdFilial = "";
    private SincronizarRadioCallback sincronizarRadioCallback;

    public ProgressDialog progressDialog;
    public ResultCallback resultCallback;

    public SincronizarRadio(Activity activity, SharedPreferences prefs){
        this.activity = activity;
        this.prefs = prefs;
    }

    public void getListaSincronizacao(String cdPessoa, String cdFilial, String nrIMEI, SincronizarRadioCallback sincronizarRadioCallback) {
        try {
            // Indeterminate, cancelable dialog. The empty cancel listener only closes it and does
            // not stop the request.
            progressDialog = ProgressDialog.show(activity,
                    activity.getResources().getString(R.string.textObtendoDados),
                    activity.getResources().getString(R.string.textAguardeProcessoSincronizacao),
                    true,
                    true, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
        } catch (Exception e) {
            Log.e("SincronizarRadio", e.getMessage());
        } finally {
            // Placed in finally, so the request starts even when showing the dialog throws.
            new GetUrlSincronizacao(cdPessoa, cdFilial, nrIMEI, sincronizarRadioCallback).execute();
        }
    }

    /**
     * The same sync through SincronizarRadioTask, which also sends whether the device was already
     * synced (stSincronizado) and hands a non-empty answer to the ResultCallback.
     */
    public void getListaSincronizacao(boolean stSincronizado, String cdPessoa, String cdFilial, String nrIMEI, ResultCallback resultCallback) {
        try {
            progressDialog = ProgressDialog.show(activity,
                    activity.getResources().getString(R.string.textObtendoDados),
                    activity.getResources().getString(R.string.textAguardeProcessoSincronizacao),
                    true, true, null);
        } catch (Exception e) {
            Log.e("SincronizarRadio", e.getMessage());
        } finally {
            new SincronizarRadioTask(this, stSincronizado, cdPessoa, cdFilial, nrIMEI, resultCallback).execute();
        }
    }

    /**
     * Runs on the UI thread from onPostExecute and dismisses the dialog first. Any non-empty text,
     * even a lone newline, goes to the callback. An empty one means the request failed or returned
     * no lines, and triggers the retry dialog plus an error toast.
     */
    public void ReceiverSincronizacaoSinc(String sincronizacaoSinc, SincronizarRadioCallback sincronizarRadioCallback) {
        if((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();

        if(!sincronizacaoSinc.equals("")) {
            Log.d("SincronizarRadio", "ReceiverSincronizacaoSinc: " + sincronizacaoSinc);
            sincronizarRadioCallback.callback(sincronizacaoSinc);
        } else {
            doEfetuaSincronizacao();

            Toast.makeText(activity, activity.getResources().getString(R.string.textSincronizacaoErro), Toast.LENGTH_LONG).show();
        }
    }

    private void doEfetuaSincronizacao() {
        try {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialog20);
            // The font size preference picks the dialog theme: 1, 2 and 3 select AlertDialog23, 27
            // and 30. Any other value, including the empty default, keeps AlertDialog20.
            String prefFontSize = prefs.getString("prefFontSizeKey", "");

            if(prefFontSize.equals("1"))
                contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialog23);
            if(prefFontSize.equals("2"))
                contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialog27);
            if(prefFontSize.equals("3"))
                contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AlertDialog30);


            AlertDialog.Builder dialog = new AlertDialog.Builder(contextThemeWrapper);
            dialog.setMessage(String.format(activity.getResources().getString(R.string.textSincronizacaoInfo),
                    nrIMEI));
            dialog.setPositiveButton(activity.getResources().getString(R.string.btnSincronizar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Retry repeats the same request with the fields saved by the previous
                    // GetUrlSincronizacao.
                    progressDialog = ProgressDialog.show(activity,
                            activity.getResources().getString(R.string.textObtendoDados),
                            activity.getResources().getString(R.string.textAguardeProcessoSincronizacao),
                            true,
                            true, new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialogInterface) {

                                }
                            });

                    new GetUrlSincronizacao(cdPessoa, cdFilial, nrIMEI, sincronizarRadioCallback).execute();
                }
            });
            dialog.setNegativeButton(activity.getResources().getString(R.string.btnCancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });
            dialog.setTitle(activity.getResources().getString(R.string.textSincronizarConfig));
            dialog.show();
        } catch (Exception e) {
            // Any failure while building the dialog is reported with the
            // textSincronizarErroReadPhoneState message.
            Toast.makeText(activity, activity.getResources().getString(R.string.textSincronizarErroReadPhoneState), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The String params of execute are ignored; all input comes from the outer fields.
     */
    private class GetUrlSincronizacao extends AsyncTask<String, Integer, String> {

        public GetUrlSincronizacao(String cdPessoa, String cdFilial, String nrIMEI, SincronizarRadioCallback sincronizarRadioCallback) {
            SincronizarRadio.this.cdPessoa = cdPessoa;
            SincronizarRadio.this.cdFilial = cdFilial;
            SincronizarRadio.this.nrIMEI = nrIMEI;
            SincronizarRadio.this.sincronizarRadioCallback = sincronizarRadioCallback;
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            HttpURLConnection conn = null;

            try {
                // The form body always carries action and nrIMEI. cdPessoa and cdFilial are
                // appended only when both are non-empty, so cdPessoa set with cdFilial empty sends
                // neither.
                String postData = "action=ObterXMLSincronizacao&dsSistemaNome=Taxi Digital&nrIMEI=" + nrIMEI;

                if (!"".equals(cdPessoa) && !"".equals(cdFilial)) {
                    postData += "&cdPessoa=" + cdPessoa;
                    postData += "&cdFilial=" + cdFilial;
                }

                byte[] postDataBytes = postData.getBytes(Charset.forName("UTF-8"));

                // Content-Length counts UTF-8 bytes, not characters, so a value containing é adds
                // two.
                int postDataLength = postDataBytes.length;

                URL url = new URL("https://base.sync.example/Mobile/handler/interacao/wsSistema.ashx");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(false);
                // 35 seconds each for connecting and for reading; the two limits apply separately.
                conn.setConnectTimeout(35000);
                conn.setReadTimeout(35000);

                // Opening the output stream connects and sends the body, so the later connect()
                // has no effect on an already connected request.
                try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                    wr.write(postDataBytes);
                }

                conn.connect();

                //Leitura do retorno
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;

                // Each line is kept with a trailing newline, so any body with at least one line
                // yields a non-empty result.
                while ((line = reader.readLine()) != null)
                    response += line + "\n";
                }

            } catch (Exception e) {
                // Errors return whatever was read before the failure. An error before any line
                // gives an empty string, which ReceiverSincronizacaoSinc treats as failure.
                Log.e("SincronizarRadio", String.valueOf(e.getMessage()));
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } finally {
                // Disconnect runs on success and on failure alike.
                if (conn != null)
                    conn.disconnect();
            }

            return response;
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, where ReceiverSincronizacaoSinc can show its dialog and
            // toast.
            ReceiverSincronizacaoSinc(result, sincronizarRadioCallback);
        }
    }

    public interface SincronizarRadioCallback {
        void callback(String sincronizacaoSinc);
    }
}
