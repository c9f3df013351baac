/*
 * Shows an establishment's contact details (two phones, email and site) and fetches them from the
 * server when the screen opens. onCreate wires the four text views and toolbar, reads the
 * establishment code from the launching intent, shows a blocking progress dialog and starts an
 * HttpRequestTask with that code. loadContactInfo then fills the views from the XML reply and
 * closes the dialog through the shared progressDialog field. callPhone places a call or asks for
 * the permission it needs.
 */
package br.com.midemex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import br.com.midemex.util.XmlUtils;

import org.w3c.dom.Element;

public class ContatoActivity extends androidx.appcompat.app.AppCompatActivity {

	public TextView txtPhone1;
	public TextView txtPhone2;
	public TextView txtEmail;
	public TextView txtSite;

	/**
	 * Shared with loadContactInfo, which cancels whatever dialog this field holds once the reply
	 * has been handled.
	 */
	public ProgressDialog progressDialog = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contato);

        txtPhone1 = (TextView) findViewById(R.id.txtPhone1);
        txtPhone2 = (TextView) findViewById(R.id.txtPhone2);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtSite = (TextView) findViewById(R.id.txtSite);

        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Each field gets its own listener with a distinct index from 0 to 3, so a tap can be told
        // apart by field.
        txtPhone1.setOnClickListener(new ContatoClickListener(this, 0));
        txtPhone2.setOnClickListener(new ContatoClickListener(this, 1));
        txtEmail.setOnClickListener(new ContatoClickListener(this, 2));
        txtSite.setOnClickListener(new ContatoClickListener(this, 3));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Stays -1 when the extra is absent, and is then sent to the server as the string "-1".
        int cdPessoaEstabelecimento = -1;
        if (extras.containsKey("cdPessoaEstabelecimento")) {
            cdPessoaEstabelecimento = extras.getInt("cdPessoaEstabelecimento", -1);
        }

        // Indeterminate and not cancelable (the true and false arguments), so the user waits until
        // loadContactInfo cancels it.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.midemex_dialogo),
                getResources().getString(R.string.aguarde_progresso), true, false, new CancelListener(3));

        // The request runs through AsyncTask.execute; its single parameter is the establishment
        // code as a decimal string.
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, 1);
        httpRequestTask.execute(new String[]{Integer.toString(cdPessoaEstabelecimento)});
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the back button; returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }

	/** Fills the contact fields from the XML returned by the server and closes the progress dialog. */
	public static void loadContactInfo(ContatoActivity contatoActivity, String result) {
		try {
			// An empty reply shows the failure toast instead of parsing; a null reply throws here
			// and reaches the same toast through the catch.
			if (!result.equals("")) {
				// Escaped angle brackets become real tags before parsing, e.g. "&lt;dsSite&gt;"
				// becomes "<dsSite>".
				result = result.replace("&lt;", "<").replace("&gt;", ">");
				Element xmlRoot = XmlUtils.parseXml(result);

				String phone1 = "";
				// Each value is the first text child of the first matching element; an empty
				// element has no child, so the field stays "". A missing element makes item(0)
				// null and throws, which lands in the catch.
				if (xmlRoot.getElementsByTagName("nrTelefone1").item(0).getChildNodes().item(0) != null)
					phone1 = xmlRoot.getElementsByTagName("nrTelefone1").item(0).getChildNodes().item(0)
							.getNodeValue();

				String phone2 = "";
				if (xmlRoot.getElementsByTagName("nrTelefone2").item(0).getChildNodes().item(0) != null)
					phone2 = xmlRoot.getElementsByTagName("nrTelefone2").item(0).getChildNodes().item(0)
							.getNodeValue();

				String email = "";
				if (xmlRoot.getElementsByTagName("dsEmail").item(0).getChildNodes().item(0) != null)
					email = xmlRoot.getElementsByTagName("dsEmail").item(0).getChildNodes().item(0).getNodeValue();

				String site = "";
				if (xmlRoot.getElementsByTagName("dsSite").item(0).getChildNodes().item(0) != null)
					site = xmlRoot.getElementsByTagName("dsSite").item(0).getChildNodes().item(0).getNodeValue();

				contatoActivity.txtPhone1.setText(phone1);
				contatoActivity.txtPhone2.setText(phone2);
				contatoActivity.txtEmail.setText(email);
				contatoActivity.txtSite.setText(site);
			} else {
                Toast.makeText(contatoActivity, contatoActivity.getResources().getString(R.string.nao_foi_possivel_carregar_contatos),
                        Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
            // Any parse or lookup failure shows the same message as an empty reply.
            Toast.makeText(contatoActivity, contatoActivity.getResources().getString(R.string.nao_foi_possivel_carregar_contatos),
                    Toast.LENGTH_LONG).show();
			Log.e("ContatoAct", e.getMessage());

		} finally {
			// Runs on success, empty reply and failure alike, so the blocking dialog is always
			// dismissed.
			if (contatoActivity.progressDialog != null) {
				contatoActivity.progressDialog.cancel();
			}
		}
	}

	/** Starts a call to the given number, asking for the call permission first when it is missing. */
	public static void callPhone(ContatoActivity activity, String phone) {
		// ACTION_CALL needs CALL_PHONE at run time; when it is missing no call is placed here and
		// this method does not retry.
		if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + phone));
			activity.startActivity(callIntent);

		} else {
			// 508 is the request code handed back with the user's answer to
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 508);
		}
	}
}
