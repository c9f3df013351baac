/*
 * Logs in by building an XML document from stored preferences and the given credentials and
 * posting it to a fixed web service URL. doInBackground escapes each value into the XML,
 * form-encodes the whole document as the dsXML field, sends it and returns the response text. On
 * any exception it returns a made-up XML reply with status 0, so the caller always receives the
 * same XML shape. onPostExecute passes the result to a DelayedTask on a new thread.
 */
package br.com.midemex;

import android.os.AsyncTask;
import android.util.Log;

import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/** Posts the initial login XML to the server and hands the response to a background worker. */
public final class LoginTask extends AsyncTask {
	public final String imei;
	public final MideMex digital;
	public String filialCode;
	public final String loginUrl;
	public final String login;
	public final String password;

	public LoginTask(MideMex digital, String login, String password, String filialCode) {
		super();
		this.digital = digital;
		this.filialCode = "";
		this.imei = XmlUtils.getDeviceId(digital.self);
		this.loginUrl = "https://pda.dispatch.example/WsService/WsPDA.asmx/LoginInicial";
		this.login = login;
		this.password = password;
		this.filialCode = filialCode;
	}

	@Override
	public final Object doInBackground(Object[] params) {
		String[] params2 = (String[]) params;
		String fullText = "";

		MideMex digital2 = this.digital;
		String filialCode2 = this.filialCode;

		try {
			// The user field joins the trimmed branch acronym and the user acronym with a dot,
			// e.g. "ABC" and "xy" give "ABC.xy"; both are read from preferences keyed by the
			// branch code.
			String dsUsuario = digital2.preferencesHelper2.getPreference(filialCode2, "prefDsSiglaFilial", "").trim();
			dsUsuario = dsUsuario + "." + digital2.preferencesHelper2.getPreference(filialCode2, "prefDsSiglaUsuario", "");
			String cdPessoa = this.digital.preferencesHelper2.getPreference(this.filialCode, "prefCdPessoa", "");

			String serviceName = this.loginUrl;
			String payload = "<data>";
			payload = payload + "<dsUsuario>";
			// Escaping keeps markup characters in stored values or credentials from breaking the
			// document.
			payload = payload + xmlEscape(dsUsuario);
			payload = payload + "</dsUsuario>";
			payload = payload + "<cdFilial>";
			payload = payload + xmlEscape(this.filialCode);
			payload = payload + "</cdFilial>";
			payload = payload + "<dsLogin>";
			payload = payload + xmlEscape(this.login);
			payload = payload + "</dsLogin>";
			payload = payload + "<dsSenha>";
			payload = payload + xmlEscape(this.password);
			payload = payload + "</dsSenha>";
			payload = payload + "<cdPessoa>";
			payload = payload + xmlEscape(cdPessoa);
			payload = payload + "</cdPessoa>";
			payload = payload + "<nrIMEI>";
			payload = payload + xmlEscape(this.imei);
			payload = payload + "</nrIMEI>";
			payload = payload + "</data>";
			// The whole XML becomes the value of one form field, so it is URL-encoded after it is
			// built, e.g. "<" becomes "%3C".
			payload = "dsXML=" + URLEncoder.encode(payload, "UTF-8");

			// Measured after encoding so Content-Length matches the bytes written; the encoded
			// form is ASCII, so bytes equal characters.
			byte[] postData = payload.getBytes(Charset.forName("UTF-8"));
			int dataLength = postData.length;
			URL url = new URL(serviceName);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			connection.setRequestProperty("Content-Length", Integer.toString(dataLength));
			connection.setDoOutput(false);
			connection.setConnectTimeout(35000);
			connection.setReadTimeout(35000);

			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			// Closes the stream on both paths and attaches any close error to the write error as
			// suppressed, as try-with-resources would.
			try {
				wr.write(postData);
				wr.close();
			} catch (Throwable writeError) {
				try {
					wr.close();
				} catch (Throwable closeError) {
					writeError.addSuppressed(closeError);
				}
				throw writeError;
			}

			connection.connect();
			try {
				BufferedReader reader = new BufferedReader((new InputStreamReader(connection.getInputStream())));
				try {
					// Every line, the last included, gets "\n" appended; an empty body returns "".
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						fullText = fullText + line + "\n";
					}
				} finally {
					reader.close();
				}
			} finally {
				connection.disconnect();
			}

			return fullText;
		} catch (Exception e) {
			System.out.println(e.getMessage());
			Log.e("efetuarLogin", String.valueOf(e.getMessage()));
			// Keeps the reply shape the caller parses; a null exception message shows as the text
			// "null".
			return "<data><status>0</status><msg>Erro fatal: " + e.getMessage() + "</msg></data>";
		}
	}

	/**
	 * String.valueOf turns null into "null"; "&" is replaced first so the entities added later are
	 * not escaped again, e.g. "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	 */
	private static String xmlEscape(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public final void onPostExecute(Object param) {
		String result = (String) param;
		// onPostExecute runs on the UI thread, so the reply is handed to a new thread.
		Thread thread = new Thread(new DelayedTask(8, this, result));
		thread.start();
	}

	@Override
	public final void onProgressUpdate(Object[] values) {
		Integer[] values2 = (Integer[]) values;
	}
}
