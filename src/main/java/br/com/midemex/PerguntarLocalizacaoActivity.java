/*
 * Asks the user about location access before the app continues. The two buttons hand control to
 * LocationPermissionClickListener, and the outcomes return through onActivityResult (codes 506 and
 * 507) or onRequestPermissionsResult (529, then 101). Each path ends either in proceedToApp, which
 * stores prefPerguntarLocalizacao as "false" and leaves for the next screen, or in
 * showMessageDialog, which shows the sem_localizacao_nao_recebe_corridas text with yes/no buttons
 * handled by LocationPromptClickListener.
 */
package br.com.midemex;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.DriverAppColumns;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class PerguntarLocalizacaoActivity extends AppCompatActivity {
	public static final int defaultMode;

	static {
		defaultMode = 0;
	}

	public final PerguntarLocalizacaoActivity self = this;
	public SharedPreferencesHelper preferences;
	/**
	 * Holds the dialog last built by showMessageDialog, and each call replaces it.
	 */
	public AlertDialog dialog;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras = null;
		if(data != null) extras = data.getExtras();
		switch(requestCode) {
		case 506:
		case 507:
			// Nothing happens unless the returned extras carry stAceitouTermoDeuso, as when the
			// result comes back with no data. In that case this screen stays open.
			if(extras != null && extras.containsKey("stAceitouTermoDeuso")) {
				if(extras.getBoolean("stAceitouTermoDeuso"))
					proceedToApp();
				else {
					String msg = this.getResources().getString(R.string.sem_localizacao_nao_recebe_corridas);
					showMessageDialog(msg);
				}
			}
			break;
		default: break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		androidx.activity.EdgeToEdge.enable(this);
		setContentView(R.layout.activity_perguntar_localizacao);
		// The listener is registered on the container view, so only that view gets the padding.
		ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.container_perguntar_localizacao), (view, insets) -> {
			// top and bottom system-bar insets become padding, as on the other permission screen
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), bars.bottom);
			return insets;
		});
		this.preferences = new SharedPreferencesHelper(PreferenceManager.getDefaultSharedPreferences(this));
		this.findViewById(R.id.btnContinuar).setOnClickListener(new LocationPermissionClickListener(this, 0));
		this.findViewById(R.id.btnCancelar).setOnClickListener(new LocationPermissionClickListener(this, 1));
	}

	@Override
	public final void onBackPressed() {
		String msg = this.getResources().getString(R.string.sem_localizacao_nao_recebe_corridas);
		showMessageDialog(msg);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 101 belongs to the follow-up background-location request made here on API 30 and
		// above. Its result goes to proceedToApp without being checked.
		if(requestCode == 529 && grantResults.length > 0) {
			if(grantResults[0] != 0 && grantResults[1] != 0)
				proceedToApp();
			else if(Build.VERSION.SDK_INT >= 30)
				ActivityCompat.requestPermissions(self, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 101);
			else proceedToApp();
		} else if(requestCode == 101)
			proceedToApp();
	}

	public final void proceedToApp() {
		// Both branches store the same preference and finish this activity, so the return stack
		// never comes back here. Only the target differs: MideMex for the MOTORISTA app type,
		// LoginActivity otherwise.
		if(DriverAppColumns.driverType == TipoApp.MOTORISTA.getId()) {
			preferences.setPreference("prefPerguntarLocalizacao", "false");
			startActivity(new Intent(this, MideMex.class));
			finish();
		} else {
			preferences.setPreference("prefPerguntarLocalizacao", "false");
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	public final void showMessageDialog(String message) {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setMessage(message);
		aBuilder.setPositiveButton(this.getResources().getText(R.string.sim_confirmar), new LocationPromptClickListener(this, 1));
		aBuilder.setNegativeButton(this.getResources().getText(R.string.nao_confirmar), new LocationPromptClickListener(this, 0));
		this.dialog = aBuilder.create();
		this.dialog.show();
	}
}
