/*
 * Shows the settings screen. onCreate places a SettingsFragment in settings_container, adds inset
 * listeners only above API 34, and sets a toolbar whose up arrow acts as back. The fragment loads
 * the preference XML and, for ten notification sound keys, shows the stored ringtone's title as
 * the summary, or "Silencioso" when nothing usable is stored. It then attaches a CallbackAdapter2
 * click callback for each key. pickerLauncher is registered while the fragment object is
 * constructed, and CallbackAdapter handles its results.
 */
package br.com.midemex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.callbacks.CallbackAdapter;
import app.callbacks.CallbackAdapter2;
import androidx.appcompat.app.AppCompatActivity;
import insets.InsetsListener;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.WeakHashMap;

public class PreferenciasActivity extends AppCompatActivity {
	public static final int defaultMode;

	static {
		defaultMode = 0;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferencias);

		androidx.fragment.app.FragmentManager fManager = this.getSupportFragmentManager();
		androidx.fragment.app.FragmentTransaction fTransaction = fManager.beginTransaction();
		fTransaction.replace(R.id.settings_container, new SettingsFragment());
		fTransaction.commit();


		View container = this.findViewById(R.id.settings_container);
		View rootView = this.findViewById(R.id.pref_root);

		// On API 34 and below no inset listener is registered on either view.
		if (Build.VERSION.SDK_INT > 34) {
			InsetsListener rootListener = new InsetsListener(12);
			ViewCompat.setOnApplyWindowInsetsListener(rootView, rootListener);

			// registra o listener no container
			ViewCompat.setOnApplyWindowInsetsListener(container, new WindowInsetsPaddingListener(container, 0));
		}


		Toolbar toolbar = this.findViewById(R.id.toolbar_preferencias);
		this.setSupportActionBar(toolbar);

		// The null check keeps the up arrow setup from throwing if no action bar was installed.
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}


	@Override
	public final boolean onSupportNavigateUp() {
		// Sending up through the back dispatcher makes it behave exactly like back, including any
		// registered back callbacks.
		this.getOnBackPressedDispatcher().onBackPressed();
		return true;
	}


	public static class SettingsFragment extends PreferenceFragmentCompat {
		public String summaryText = null;

		/**
		 * Activity result launchers must be registered before the fragment reaches the created
		 * state. A field initializer meets that rule, while registering later would throw.
		 */
		public final androidx.activity.result.ActivityResultLauncher pickerLauncher =
				this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new CallbackAdapter(11, this));

		@Override
		public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// The preference screen comes from res/xml/preferencias; rootKey selects a nested screen.
			setPreferencesFromResource(R.xml.preferencias, rootKey);

			String[] prefKeys = new String[]{
					"prefSoundMsgVariadaKey",
					"prefSoundMsgPerguntaKey",
					"prefSoundMsgNovoChamadoKey",
					"prefSoundMsgNovoChamadoProgKey",
					"prefSoundMsgOfereceQRVKey",
					"prefSoundMsgAlertaQRVKey",
					"prefSoundMsgConfirmaChamadoKey",
					"prefSoundNotifIniKey",
					"prefSoundSinalGpsKey",
					"prefSoundTdServiceDescKey"
			};

			// Keys missing from the loaded screen give a null preference and are skipped, with no
			// summary and no click callback.
			for(String prefKey : prefKeys) {
				PreferenceManager keyHost = this.getPreferenceManager();
				Preference prefSoundMsg = null;
				if(keyHost != null) {
					PreferenceGroup keyScreen = keyHost.getPreferenceScreen();
					if(keyScreen != null) {
						prefSoundMsg = keyScreen.findPreference(prefKey);
					}
				}
				if(prefSoundMsg != null) {
					SharedPreferences sharedPrefs = this.getPreferenceManager().getSharedPreferences();
					if(sharedPrefs != null) {
						String uriStr = sharedPrefs.getString(prefKey, "");
						// An empty stored value, which is also the default when the key was never
						// saved, means no sound was chosen.
						if(uriStr.isEmpty()) {
							prefSoundMsg.setSummary("Silencioso");
						} else {
							try {
								Uri uriPath = Uri.parse(uriStr);
								// A URI that RingtoneManager cannot resolve gives null and falls
								// back to "Silencioso", as does any exception from parsing or
								// title lookup.
								Ringtone ringtone = RingtoneManager.getRingtone(this.getContext(), uriPath);
								if(ringtone != null) {
									String ringtoneTile = ringtone.getTitle(this.getContext());
									prefSoundMsg.setSummary(ringtoneTile);
								} else {
									prefSoundMsg.setSummary("Silencioso");
								}
							} catch(Exception e) {
								prefSoundMsg.setSummary("Silencioso");
							}
						}
					}

					// The click callback is attached even when sharedPrefs is null and no summary
					// was set, because it depends only on the preference existing.
					prefSoundMsg.setOnPreferenceClickListener(new CallbackAdapter2(9, this, prefKey));
				}
			}
		}
	}
}
