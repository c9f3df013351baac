/*
 * Shows the app's about text. onCreate opens a non-cancelable progress dialog and starts
 * HttpRequestTask kind 4 with a parameter service and the code "113". The static loadAppInfo takes
 * the activity and a response string. It reads the JSON inside the DsJsonIni element, shows key
 * "315" as HTML, uses the bundled about_text outside BR, and cancels the dialog in finally.
 */
package br.com.midemex;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

import br.com.midemex.util.XmlUtils;
import androidx.appcompat.app.AppCompatActivity;

public class SobreAppActivity extends AppCompatActivity {
	public ProgressDialog progressDialog = null;
	public TextView aboutTextView;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_sobre_app);
		progressDialog = new ProgressDialog(getApplicationContext());

		setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	    
	    aboutTextView = (TextView) findViewById(R.id.textTxtSobreApp);
	
	    // Passing cancelable false keeps the dialog up until loadAppInfo cancels it.
	    progressDialog = ProgressDialog.show(SobreAppActivity.this, getResources().getString(R.string.aguarde),
				getResources().getString(R.string.carregando_dados_sobre), true, false,
				new DialogCancelListener(11));
	    
	    new HttpRequestTask(this, 4).execute(new String[]{"http://api.example/WsApp/ws.asmx/GetAPPParamIni", 
    			"113"});
	}

	@Override
	public final boolean onSupportNavigateUp() {
		this.onBackPressed();
		return true;
	}

	public static void loadAppInfo(SobreAppActivity self, String resultado) {
	    try {
	    	String aboutText = "";

	    	// An empty response skips parsing and shows the load-error toast; a null response
	    	// throws at equals and reaches the same toast in the catch.
	    	if(!resultado.equals("")) {
	    		Element root = XmlUtils.parseXml(resultado);
	    		// A missing DsJsonIni element, or a reply that does not parse to a JSON object,
	    		// throws here or just below and ends in the catch.
	    		Element elementInfo = (Element) root.getElementsByTagName("DsJsonIni").item(0);
	    		JsonElement jsonInfo = JsonParser.parseString(elementInfo.getChildNodes().item(0) != null ? elementInfo.getChildNodes().item(0).getNodeValue() : "");
	    		Map retMap = new Gson().fromJson(jsonInfo, Map.class);
	    		
	    		// Without key 315 the text stays empty.
	    		if(retMap.containsKey("315")) {
	    			aboutText = retMap.get("315").toString();
	    		}

	    		Locale locale = XmlUtils.getLocale(self.getApplicationContext());
	    		
	    		if(!locale.getCountry().equals("BR")) {
	    			// Outside BR the server text is dropped for about_text, with each newline
	    			// turned into <br> so fromHtml keeps the line breaks.
	    			aboutText = self.getString(R.string.about_text).replaceAll("\n", "<br>");
	    		}

				// The flags overload of fromHtml exists from API 24; FROM_HTML_MODE_LEGACY parses
				// the same way as the older one-argument call.
				if (Build.VERSION.SDK_INT >= 24) {
					self.aboutTextView.setText(Html.fromHtml(aboutText, Html.FROM_HTML_MODE_LEGACY));
				} else {
					self.aboutTextView.setText(Html.fromHtml(aboutText));
				}
	    	} else {
                Toast.makeText(self, self.getResources().getString(R.string.erro_carregar_sobre), Toast.LENGTH_LONG).show();
	    	}
	    } catch (Exception exc) {
            Toast.makeText(self, self.getResources().getString(R.string.erro_carregar_sobre), Toast.LENGTH_LONG).show();
	    	Log.e("SobreAppAct", exc.getMessage());
		} finally {
            // Runs whether loading succeeded or failed, so the dialog closes in either case.
            if(self.progressDialog != null) self.progressDialog.cancel();
		}
	}
}
