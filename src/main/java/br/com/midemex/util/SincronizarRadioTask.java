/*
 * Sends a form-encoded POST asking a server for a synchronization XML, and then either passes the
 * response text to a callback or shows an error dialog. The constructor writes its ids, IMEI and
 * callback into the shared SincronizarRadio. doInBackground reads that state to build the request,
 * and onPostExecute reads the callback, activity, preferences and progress dialog back from it.
 * Any exception in the background step yields an empty string, and onPostExecute treats an empty
 * string as the failure case.
 */
package br.com.midemex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import br.com.midemex.DismissDialogClickListener;
import br.com.midemex.R;
import app.login.DialogActionListener;
import br.com.midemex.util.SincronizarRadio;

public final class SincronizarRadioTask extends AsyncTask<String, Integer, String> {

	/**
	 * Shared with the caller. progressDialog, activity and prefs are read from this object but are
	 * never set in this class.
	 */
	public final SincronizarRadio state;
	/**
	 * Sent to the server as stSincronizado, "1" when true and "0" when false.
	 */
	public final boolean synced;

  /**
   * The constructor writes the ids, the IMEI and the callback into the SincronizarRadio it is given, so
   * the caller's object is changed.
   */
  public SincronizarRadioTask(SincronizarRadio state, boolean synced, 
      String personId, String branchId, String imei, ResultCallback resultCallback) {
    this.state = state;
    this.state.cdPessoa = personId;
    this.synced = synced;
    this.state.cdFilial = branchId;
    this.state.nrIMEI = imei;
    this.state.resultCallback = resultCallback;		
	}
	
	@Override
	public String doInBackground(String... params) {
		// Stays empty unless the whole response is read, so any exception leads to the error path
		// in onPostExecute.
		String xmlTemp = "";
		try {

			StringBuilder urlParameters = new StringBuilder();
			urlParameters.append("action=ObterXMLSincronizacao")
					.append("&dsSistemaNome=").append("Radio Fleet")
					.append("&nrIMEI=").append(this.state.nrIMEI)
					.append("&stSincronizado=").append(this.synced ? "1" : "0")
					.append("&nrVersaoApp=").append("2.235");


			// The person and branch ids are only sent as a pair. If either one is the empty
			// string, neither is appended.
			if (!"".equals(this.state.cdPessoa) && !"".equals(this.state.cdFilial)){
				urlParameters
						.append("&cdPessoa=")
						.append(this.state.cdPessoa);
				urlParameters
						.append("&cdFilial=")
						.append(this.state.cdFilial);


			}

			// Content-Length must count UTF-8 bytes, not characters, so a two-byte character adds
			// 2 to postDataLength.
			byte[] postData = urlParameters.toString().getBytes(Charset.forName("UTF-8"));
			int postDataLength = postData.length;

			URL url = new URL("https://base.radio-sync.example/Mobile/handler/interacao/wsSistema.ashx");

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			connection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
			connection.setDoOutput(false);
			// A connect or read wait longer than 35 seconds throws, lands in the catch below and
			// leaves xmlTemp empty.
			connection.setConnectTimeout(35000);
			connection.setReadTimeout(35000);


			// try-with-resources closes the body stream once the bytes are written, before the
			// response is read.
			try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {


				wr.write(postData);

			}

			connection.connect();

			try (BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
			String line = null;



			// readLine strips line terminators, so each line is rejoined with "\n". A response of
			// "a\r\nb" becomes "a\nb\n".
			while ((line = rd.readLine()) != null) {
				xmlTemp += line + "\n";
			}
			}
			} finally {
				// Runs whether reading succeeds or throws, so the connection is released on both
				// paths.
				connection.disconnect();
			}
		} catch (Exception ex) {
			// String.valueOf turns a null exception message into the text "null".
			Log.e("SincronizarRadio", String.valueOf(ex.getMessage()));
			if (this.state.progressDialog != null && this.state.progressDialog.isShowing()) {
				this.state.progressDialog.dismiss();
			}
		}
		   return xmlTemp;
		
		}
	
	@Override
	public void onPostExecute(String result) {
 
	  ResultCallback resultCallback = this.state.resultCallback;
	  Activity activity = this.state.activity;
		String xmlTemp = result;

        // The progress dialog is closed before either outcome is handled.
        if(this.state.progressDialog != null && this.state.progressDialog.isShowing()){
			this.state.progressDialog.dismiss();
        }
		
		// Any non-empty body counts as success and goes to the callback unchanged.
		if (!xmlTemp.isEmpty()) {
			Log.d("SincronizarRadio", "ReceiverSincronizacaoSinc: " + xmlTemp);
			resultCallback.onResult(xmlTemp);
		}
		else {
		    try {
                ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.AlertDialogCustom);
                // A stored value of "1", "2" or "3" selects a themed dialog variant. Any other
                // value, including the "" default, keeps AlertDialogCustom.
                String prefFontSize = this.state.prefs.getString("prefFontSizeKey","");
                if (prefFontSize.equals("1")){
                    ctw = new ContextThemeWrapper(activity, R.style.AlertDialogCustom_1);
                }
                if (prefFontSize.equals("2")){
                    ctw = new ContextThemeWrapper(activity, R.style.AlertDialogCustom_2);
                }
                if (prefFontSize.equals("3")){
                    ctw = new ContextThemeWrapper(activity, R.style.AlertDialogCustom_3);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                String message = activity.getResources().getString(R.string.message_synchronization_error);
		        // The error string is a format pattern that receives the device IMEI.
		        builder.setMessage(String.format(message, this.state.nrIMEI));
                // The OK button gets the shared state, so its listener works on the same object as
                // this task.
                builder.setPositiveButton( activity.getResources().getString(R.string.alert_ok), new DialogActionListener(2, this.state));
                builder.setNegativeButton( activity.getResources().getString(R.string.alert_cancel), new DismissDialogClickListener(6));
                String messageTitle = activity.getResources().getString(R.string.alert_warning);
		        builder.setTitle(messageTitle);
                builder.show();
            }
            catch (Exception ex){
                // If building or showing the dialog throws, a long toast is shown instead.
                Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.previous_version_mobile_app), Toast.LENGTH_LONG);
                toast.show();
            }
			
			// This toast appears after the dialog attempt, whether or not the dialog succeeded.
			String messageError = activity.getResources().getString(R.string.message_synchronization_desc);
			Toast tosty = Toast.makeText(activity, messageError, Toast.LENGTH_LONG);
			tosty.show();			
		}
		
    }
	
	@Override
	public void onProgressUpdate(Integer... values)
	{
	}


}
