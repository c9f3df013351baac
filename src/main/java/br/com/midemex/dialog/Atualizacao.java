/*
 * Checks for a newer build of the app and installs it from a modal dialog. The constructor loads
 * the layout, preferences and branch, then `call()` starts `GetObterNovaVersao`, which POSTs a
 * form with system name, version, language, person and branch and returns the response text. That
 * text is parsed on a helper thread into the shared `root` field, and `doReceiverObterNovaVersao`
 * is posted through `mHandler` to fill the button row. The row holds confirm and cancel buttons
 * when the reply has content, and a close button otherwise. Confirm starts `checkUpdate`, which
 * streams the file through `GeraAPK` into the app's downloads folder, dismisses the progress
 * dialog and opens the package installer; failures go to `mostrarErro`, which shows a toast.
 */
package br.com.midemex.dialog;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import br.com.midemex.R;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.w3c.dom.Element;

public class Atualizacao extends Dialog implements
        android.view.View.OnClickListener {

	/**
	 * On API 24 and above `GeraAPK` casts this to `Activity` to call `startActivityForResult`, so
	 * the dialog must be built with an `Activity` there.
	 */
	Context context;
	public BroadcastReceiver csr;
	/**
	 * Created in the constructor, so runnables posted from worker threads run on the thread that
	 * built the dialog, where views may be touched.
	 */
	private Handler mHandler;
	public Atualizacao(Context context) {
		super(context);
		this.context = context;
		setContentView(R.layout.taxi_atualizacao);
		mHandler = new Handler();

        // Both preference sources must exist before `call()`, which reads the branch and the
        // person code from them.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        String cdFilialAtual = prefs.getString("prefCdFilialAtual", "");
		cdFilial = cdFilialAtual;
		// The version check begins as soon as the dialog is constructed.
		call();
	}

	private ConnectionServiceCall service;
	private Intent aimConServ;
	
	/**
	 * Both stay empty until a reply offering a new version is read; `checkUpdate` and `GeraAPK`
	 * depend on them being set by then.
	 */
	String dsURLDownload = "";
	String dsNomeArquivo = "";

    private SharedPreferences prefs;
    private SharedPreferencesHelper prefsHelperDB;

    private String cdFilial;

	private ServiceConnection callConnectService = null;
	
	public void call() {
		try {
			((TextView) findViewById(R.id.tvInfoAtualizacao)).setText("Aguarde..");
			// `doInBackground` reads these by position: 0 is the URL, 1 the system name, 2 the
			// version, 3 the language, 4 the person code stored for the current branch, and 5 the
			// branch.
			new GetObterNovaVersao().execute("https://base.terminal.example/Mobile/handler/interacao/wsSistema.ashx",
											"Taxi Digital", 
											"2.187", 
											"pt-br", 
											prefsHelperDB.getPreference(prefs.getString("prefCdFilialAtual", ""),"prefCdPessoa", "") ,
											cdFilial);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Obter nova versao
	 * 
	 */

	Element root;

	private class GetObterNovaVersao extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... arg) {
			String conteudo = "";
			try {
				String url = arg[0];
				// Fields are joined as
				// `action=ObterNovaVersao&dsSistemaNome=...&nrSistemaVersao=...` and so on, with
				// no URL encoding applied to the values.
				String urlParameters = "action=ObterNovaVersao";
                       urlParameters += "&dsSistemaNome=" + arg[1];
                       urlParameters += "&nrSistemaVersao=" + arg[2];
                       urlParameters += "&dsSistemaLinguagem=" + arg[3];
                       urlParameters += "&cdPessoa=" + arg[4];
					   urlParameters += "&cdFilial=" + arg[5];
                       urlParameters += "&uiAPP=" + "YOUR_APP_ID";

				byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
				int postDataLength = postData.length;

				HttpURLConnection myConnection = (HttpURLConnection) new URL(url).openConnection();

				myConnection.setRequestMethod("POST");
				myConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				myConnection.setRequestProperty("charset", "utf-8");
				myConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength) );
				myConnection.setDoOutput(false);
				// Connect and read each wait up to 35 seconds before failing into the empty-result
				// path.
				myConnection.setConnectTimeout(35000);
				myConnection.setReadTimeout(35000);
				 
				try(DataOutputStream wr = new DataOutputStream( myConnection.getOutputStream())) {
				   wr.write( postData );
				}
				
				myConnection.connect();

					// The finally block disconnects even when reading fails; any exception still
					// ends with an empty or partial `conteudo`.
					try (BufferedReader reader = new BufferedReader(
							new InputStreamReader(myConnection
									.getInputStream()))) {
	
					String linha = "";
					while ((linha = reader.readLine()) != null) {
						conteudo += linha + "\n";
					}
					} finally {
						myConnection.disconnect();
					}

			} catch (Exception e) {
				// On failure the method returns whatever text was gathered, which is "" if nothing
				// was read.
				System.out.println(e.getMessage());
			}
			return conteudo;
		}

		protected void onPostExecute(final String result) {
			
			// Parsing happens off the UI thread, and only a successful parse posts the UI update;
			// if `textToXML` throws, nothing is posted and the dialog keeps its "Aguarde.." text.
			new Thread(new Runnable() {
				public void run() {
					try {
						root = Utils.textToXML(result);
				    	mHandler.post(doReceiverObterNovaVersao);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}).start();
			
		}

		protected void onProgressUpdate(Integer... progress) {
		}
	}
	
	/**
	 * Do Receiver ObterNovaVersao
	 */
	private Runnable doReceiverObterNovaVersao = new Runnable() {
		public void run() {
			TextView tvInfoAtualizacao = (TextView)findViewById(R.id.tvInfoAtualizacao);
			LinearLayout llInfoAtualizacao = (LinearLayout)findViewById(R.id.llInfoAtualizacao);
			llInfoAtualizacao.removeAllViews();
			
			// Any child node counts as an update offer; the three tags read next must then be
			// present with text, or the lookups throw.
			if (root.getChildNodes().getLength() > 0){
				dsNomeArquivo = root.getElementsByTagName("dsNomeArquivo").item(0).getChildNodes().item(0).getNodeValue();
				dsURLDownload = root.getElementsByTagName("dsURLDownload").item(0).getChildNodes().item(0).getNodeValue();
				String nrSistemaVersao = root.getElementsByTagName("nrSistemaVersao").item(0).getChildNodes().item(0).getNodeValue();

				try {
					prefs.getString("prefSoundMsgPergunta", "0");
				} catch (Exception e){}
				
				// The server's version number is inserted into the localized format string.
				String text = String.format(context.getResources().getString(R.string.textEstaDispNovaVersao), nrSistemaVersao);
				tvInfoAtualizacao.setText(text);
				
				Button btnOK = new Button(Atualizacao.this.getContext());
				btnOK.setText(context.getResources().getString(R.string.btnConfirmar));
				btnOK.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
				
				Button btnCancel = new Button(Atualizacao.this.getContext());
				btnCancel.setText(context.getResources().getString(R.string.btnCancelar));
				btnCancel.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));

				llInfoAtualizacao.addView(btnOK);
				llInfoAtualizacao.addView(btnCancel);
				
				btnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						cancel();
					}
				});
				
				btnOK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						
						// This dialog closes first; the progress dialog is a separate window that
						// the user may cancel without stopping the download.
						cancel();
						
						rosterProgress = ProgressDialog.show(Atualizacao.this.getContext(), context.getResources().getString(R.string.textBaixandoNovaVersao1), 
								context.getResources().getString(R.string.textBaixandoNovaVersao2), true, true, 
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {}
						});
						
						// `checkUpdate` is a single `Thread` object, and a Java thread can be
						// started only once.
						checkUpdate.start();
					}
				});
			} else {
				tvInfoAtualizacao.setText(context.getResources().getString(R.string.textNaoHaNovaVersaoDisp));
				
				Button btnFechar = new Button(Atualizacao.this.getContext());
				btnFechar.setText(context.getResources().getString(R.string.btnFechar));
				btnFechar.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

				llInfoAtualizacao.addView(btnFechar);
				
				btnFechar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						cancel();
					}
				});
			}
		}
	};
	
	
    /** BEGIN Fazer download da nova versão - download **/
	private Thread checkUpdate = new Thread() {
		public void run() {
			try {
				// Uses the download URL taken from the version reply.
				URL url = new URL(dsURLDownload);
				
				System.out.println("aa");
				
				// The input stream is closed once `GeraAPK` returns or throws.
				try (InputStream inputStream = url.openConnection().getInputStream()) {
				
				GeraAPK(inputStream);
				}

			} catch (Exception e) {
				mostrarErro(e);
			}
		}
	};
	
	private void GeraAPK(InputStream inputStream) {
		try {
			String strSDCardPath = Environment.getExternalStorageDirectory().getPath();
			int filenamelength = dsNomeArquivo.indexOf(".");
			String filename = dsNomeArquivo.substring(0, filenamelength);
			 // The file is saved in the app-specific external downloads folder.
			 String FOLDER = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/";
			File fileWithinMyDir = new File(FOLDER, dsNomeArquivo);
			// A name such as "../x.apk" resolves outside this folder, so the prefix check fails
			// and the `SecurityException` ends in `mostrarErro`.
			String canonicalFolder = new File(FOLDER).getCanonicalPath() + File.separator;
			if (!fileWithinMyDir.getCanonicalPath().startsWith(canonicalFolder)) {
				throw new SecurityException("Nome de arquivo inválido: " + dsNomeArquivo);
			}
			try (FileOutputStream fileOutputStream = new FileOutputStream(fileWithinMyDir)) {
			System.out.println("Eb");

			// Copies in 1 KiB chunks until `read` returns -1 at the end of the stream.
			byte[] buffer = new byte[1024];
			int count;
			while ((count = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, count);
			}
			}

			// The progress dialog is dismissed through the handler once the file is fully written,
			// before the installer opens.
			mHandler.post(showUpdate);

			// From API 24 the file is shared as a content URI from `FileProvider` with read
			// permission granted; older versions pass a plain file URI with the package MIME type.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE).setData(FileProvider.getUriForFile(getContext(), "br.com.midemex.provider", fileWithinMyDir));
				promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE,true);
				promptInstall.putExtra(Intent.EXTRA_RETURN_RESULT,true);
				promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				promptInstall.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, context.getApplicationInfo().packageName);

				((Activity)(context)).startActivityForResult(promptInstall, 33);

			} else {
				Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(fileWithinMyDir), "application/vnd.android.package-archive");
				getContext().startActivity(promptInstall);
			}

		} catch (Exception e) {
			mostrarErro(e);
		}
	}
    /** END Fazer download da nova versão - download **/
	
	private ProgressDialog rosterProgress;
	
	/**
	 * Dismisses only while the dialog is showing; `mostrarErro` reuses it so an error also clears
	 * the progress dialog.
	 */
	private Runnable showUpdate = new Runnable() {
		public void run() {
			if (rosterProgress.isShowing())
				rosterProgress.dismiss();
		}
	};

	private void mostrarErro(Exception e) {
		e.printStackTrace();
		// `String.valueOf` turns a null message into the text "null", so the toast always has a
		// string.
		final String msg = String.valueOf(e.getMessage());
		mHandler.post(new Runnable() {
			public void run() {
				// Called directly because this runnable already runs on the handler's thread.
				showUpdate.run();
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * BIND TO SERVICE
	 */
	private void bindToService() {
		// The connection object is created once and reused on later binds.
		if (callConnectService == null) {
			callConnectService = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder binder) {
					// Once bound, it keeps the service interface and runs the version check again.
					service = (ConnectionServiceCall.Stub.asInterface(binder));
					
					call();
				}

				public void onServiceDisconnected(ComponentName className) {
					// Cleared when the service goes away.
					service = null;
				}
			};
		}
		
		getContext().bindService(aimConServ, callConnectService, Context.BIND_AUTO_CREATE);		
	}

	public void onClick(View v) {
	}
}
