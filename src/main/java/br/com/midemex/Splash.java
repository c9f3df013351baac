/*
 * Shows a splash layout, keeps the screen bright while resumed, ignores the back key and runs
 * splashRunnable after five seconds. setupLayout picks the layout from the orientation,
 * DriverAppColumns.driverType, the current prefCdFilialAtual and that code's dsPDAMenuCor setting.
 * It runs again when onConfigurationChanged is delivered, so a rotation swaps the layout in the
 * same activity.
 */
package br.com.midemex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.DriverAppColumns;

// activity com a aparencia de carregamento

public class Splash extends Activity {
    public SharedPreferences prefs;
    public SharedPreferencesHelper prefsHelper;
    public PowerManager.WakeLock wakeLock;
    public Handler handler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Two stores are read: the default preferences give the current code, and the
        // database-backed helper gives per-code settings such as dsPDAMenuCor.
        prefsHelper = new SharedPreferencesHelper(
                DbSharedPreference.getHelper(this).getWritableDatabase());

        // setupLayout needs only prefs and prefsHelper, which is why both are set before it.
        setupLayout();

        this.handler = new Handler();
        PowerManager pm = (PowerManager) this.getSystemService(
                Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "td:DoNotDimScreen");
        // splashRunnable runs on the main thread 5000 ms after onCreate.
        this.handler.postDelayed(this.splashRunnable, 5000);
    }

    /**
     * Field initializers run during construction, before onCreate, so the runnable exists when
     * onCreate posts it.
     */
    public final TaskRunner splashRunnable = new TaskRunner(2, Splash.this);

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setupLayout();
    }

    public final void setupLayout() {
        boolean isLandscape = false;
        String cdFilial = prefs.getString("prefCdFilialAtual", "");
        // Lowercasing makes the color match case-insensitive, e.g. "Red" picks the red layout; a
        // missing value gives "" and the fallback layout.
        String dsPDAMenuCor = prefsHelper.getPreference(cdFilial, "dsPDAMenuCor", "").toLowerCase();

        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            // UNDEFINED counts as landscape, so only a known non-landscape orientation gets the
            // large layouts.
            case Configuration.ORIENTATION_UNDEFINED:
                isLandscape = true;
                break;
        }

        if (!isLandscape) {
            // Order matters in portrait: the FROTA driver type wins over any code, codes 153 and
            // 524 win over the color, and an unknown color falls back to
            // activity_splash_grande_blue. For example, code 524 with color red gives
            // activity_splash_grande_cabweb.
            if(DriverAppColumns.driverType == TipoApp.FROTA.getId()) {
                setContentView(R.layout.activity_splash_grande_ta);
            } else if(cdFilial.equals("153")) {
                setContentView(R.layout.activity_splash_grande_cabcar);
            } else if(cdFilial.equals("524")) {
                setContentView(R.layout.activity_splash_grande_cabweb);
            } else if (dsPDAMenuCor.equals("blue")) {
                setContentView(R.layout.activity_splash_grande);
            } else if(dsPDAMenuCor.equals("red")) {
                setContentView(R.layout.activity_splash_grande_red);
            } else if (dsPDAMenuCor.equals("green")) {
                setContentView(R.layout.activity_splash_grande_green);
            } else {
                setContentView(R.layout.activity_splash_grande_blue);
            }
        } else {
            // Landscape ignores driverType and code 153; code 524 still gets its own layout, and
            // an unknown color falls back to activity_splash_white.
            if(cdFilial.equals("524")) {
                setContentView(R.layout.activity_splash_cabweb);
            } else if (dsPDAMenuCor.equals("blue")) {
                setContentView(R.layout.activity_splash_blue);
            } else if(dsPDAMenuCor.equals("red")) {
                setContentView(R.layout.activity_splash_red);
            } else if (dsPDAMenuCor.equals("green")) {
                setContentView(R.layout.activity_splash_green);
            } else {
                setContentView(R.layout.activity_splash_white);
            }
        }

        // Every layout above must contain labelVersao, since it is looked up after each
        // setContentView and used without a null check.
        TextView versao = (TextView) findViewById(R.id.labelVersao);
        versao.setText("2.235 (479)");
    }

    @Override
    public final void onPause() {
        super.onPause();

        // release on a lock that is not held would throw, so isHeld guards it.
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }

    }

    @Override
    public final void onResume() {
        super.onResume();

        this.wakeLock.acquire();
    }

    @Override
    public final void onBackPressed() {
        // nada acontece
    }

}
