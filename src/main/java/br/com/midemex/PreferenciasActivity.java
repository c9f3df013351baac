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
import prefs.ContentHost;
import prefs.PreferenceHost;
import prefs.PreferenceXmlInflater;
import text.Strings;
import views.ViewInsets;
import views.ViewRegistry;

import java.util.WeakHashMap;

public class PreferenciasActivity extends AppCompatActivity {
	public static final int defaultMode;

	static {
		defaultMode = 0;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131493130);

		androidx.fragment.app.F_2 fManager = this.getSupportFragmentManager();
		androidx.fragment.app.a_2 fTransaction = new androidx.fragment.app.a_2(fManager);
		fTransaction.j(R.id.settings_container, new SettingsFragment());
		fTransaction.f(false);


		View container = this.findViewById(R.id.settings_container);
		View rootView = this.findViewById(R.id.pref_root);

		// Inset listeners are set only above API level 34. Older versions keep the default layout.
		if (Build.VERSION.SDK_INT > 34) {
			InsetsListener rootListener = new InsetsListener(12);
			WeakHashMap viewMap = ViewRegistry.viewMap;
			ViewInsets.setInsetsListener(rootView, rootListener);

			// registra o listener no container
			ViewInsets.setInsetsListener(container, new ViewInsetsListener(container, 0));
		}


		Toolbar toolbar = this.findViewById(R.id.toolbar_preferencias);
		this.setSupportActionBar(toolbar);

		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}


	@Override
	public final boolean onSupportNavigateUp() {
		// Up behaves the same as back. Returning true marks the event as handled.
		this.getOnBackPressedDispatcher().onBackPressed();
		return true;
	}


	public static class SettingsFragment extends ContentHost {
		public String summaryText = null;

		public final androidx.activity.result.ActivityResultLauncher pickerLauncher =
				(androidx.activity.result.ActivityResultLauncher) this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new CallbackAdapter(11, this));

		@Override
		public final void onCreatePreferences(String rootKey) {
			PreferenceHost manager = this.preferenceHost;
			if(manager == null) {
				// preferenceHost exists only after the fragment has been created, so an earlier
				// call fails here.
				throw new RuntimeException("This should be called after super.onCreate.");
			}
			Context context = W();
			// noCommit is true only while the screen is inflated and attached. Any pending editor
			// is applied once before the flag is reset.
			manager.noCommit = true;
			PreferenceXmlInflater inflater = new PreferenceXmlInflater(context, manager);
			XmlResourceParser xml = context.getResources().getXml(2132082693);
			PreferenceGroup group;
			try {
				group = inflater.inflate(xml);
			} finally {
				xml.close();
			}
			PreferenceScreen screen = (PreferenceScreen) group;
			Preference preference = screen;
			preference.onAttachedToHierarchy(manager);
			SharedPreferences.Editor editor = manager.editor;
			if(editor != null) {
				editor.apply();
			}
			manager.noCommit = false;
			// rootKey selects a nested screen. A key that is missing, or that is not a
			// PreferenceScreen, throws IllegalArgumentException.
			if(rootKey != null) {
				preference = screen.findPreference(rootKey);
				if(!(preference instanceof PreferenceScreen)) {
					throw new IllegalArgumentException(Strings.concat("Preference object with key ", rootKey,
							" is not a PreferenceScreen"));
				}
			}
			PreferenceScreen rootScreen = (PreferenceScreen) preference;
			PreferenceHost host = this.preferenceHost;
			PreferenceGroup current = host.preferenceScreen;
			// The screen is swapped only when it changes, and the old one is detached first. When
			// the view is already set up, at most one bind message is queued.
			if(rootScreen != current) {
				if(current != null) {
					current.onDetached();
				}
				host.preferenceScreen = rootScreen;
				if(rootScreen != null) {
					this.hasPreferences = true;
					if(this.initDone) {
						Handler handler = this.bindHandler;
						if(!handler.hasMessages(1)) {
							handler.obtainMessage(1).sendToTarget();
						}
					}
				}
			}

			// Each of these keys stores a ringtone URI as a string.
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

			for(String prefKey : prefKeys) {
				PreferenceHost keyHost = this.preferenceHost;
				Preference prefSoundMsg = null;
				if(keyHost != null) {
					PreferenceGroup keyScreen = keyHost.preferenceScreen;
					if(keyScreen != null) {
						prefSoundMsg = keyScreen.findPreference(prefKey);
					}
				}
				if(prefSoundMsg != null) {
					SharedPreferences sharedPrefs = this.preferenceHost.getSharedPreferences();
					if(sharedPrefs != null) {
						String uriStr = sharedPrefs.getString(prefKey, "");
						// An empty value means silent. A URI that does not resolve, or that throws
						// while loading, gets the same "Silencioso" label instead of failing.
						if(uriStr.isEmpty()) {
							prefSoundMsg.setSummary("Silencioso");
						} else {
							try {
								Uri uriPath = Uri.parse(uriStr);
								Ringtone ringtone = RingtoneManager.getRingtone(this.o(), uriPath);
								if(ringtone != null) {
									String ringtoneTile = ringtone.getTitle(this.o());
									prefSoundMsg.setSummary(ringtoneTile);
								} else {
									prefSoundMsg.setSummary("Silencioso");
								}
							} catch(Exception e) {
								prefSoundMsg.setSummary("Silencioso");
							}
						}
					}

					// The click listener is attached whenever the preference exists, even if the
					// shared preferences are unavailable.
					prefSoundMsg.setOnPreferenceClickListener(new CallbackAdapter2(9, this, prefKey));
				}
			}
		}
	}
}
