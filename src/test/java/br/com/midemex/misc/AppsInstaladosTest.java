/*
 * Drives the connection service end to end. conecta syncs branch 1 through the Base entry, reads
 * the driver's JID, grants location permissions, starts the service and waits for its LOGGED_IN
 * local broadcast. Each test then sends a status code with StandIns.envia and polls
 * StandIns.recebidas for the reply through chegou. The receiver, the logado flag and the service
 * are per-test state that tearDown releases. Waiting goes through ate, which mixes looper idling
 * with real sleeps so work running off the main thread also gets time.
 */
package br.com.midemex.misc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.MideMexConnectionService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** When the base asks, the service reports every installed app (st 204: AppPDA and st 115) and the device checks (st 315: st 313). */
@RunWith(RobolectricTestRunner.class)
public class AppsInstaladosTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private MideMexConnectionService service;
    private boolean logado;
    /**
     * Sets logado when the service broadcasts LOGGED_IN; it is registered in conecta and
     * unregistered in tearDown so it can't leak into the next test.
     */
    private final BroadcastReceiver ouvinte = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            logado = true;
        }
    };

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(ouvinte);
        if (service != null) service.onDestroy();
    }

    /**
     * Runs up to 200 rounds, each advancing the main looper 100 ms and sleeping 50 ms of real
     * time, so it gives up after about 10 s real and 20 s of looper time. It returns a final
     * evaluation, so a condition that turns true on the last round still counts.
     */
    private static boolean ate(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condicao.getAsBoolean();
    }

    /** The phone synced to branch 1 and its connection service logged in to the base; returns the driver's JID. */
    private String conecta() throws Exception {
        StandIns.start();
        // The sync activity is torn down at once, because only the preferences it stores are
        // needed.
        br.com.midemex.entry.Base.sincronizaPeloAparelho("123456").pause().stop().destroy(); // the phone branch 1 registered
        // The JID the sync stored for branch 1; chegou matches the base's received lines by their
        // "jid|" prefix.
        String jid = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase()).getPreference("1", "prefDsJabberID", "");
        // Granted before the service is created, so its startup already sees location permission.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocalBroadcastManager.getInstance(context).registerReceiver(ouvinte, new IntentFilter("br.com.midemex.LOGGED_IN"));
        // Flags 0 and start id 1 are passed to the service's start command.
        service = Robolectric.buildService(MideMexConnectionService.class).create().startCommand(0, 1).get();
        assertTrue("no XMPP login", ate(() -> logado));
        return jid;
    }

    /** Whether a message from jid with status st and the given texts reached the base after the first `antes`. */
    private static boolean chegou(String jid, int antes, String st, String... textos) throws InterruptedException {
        return ate(() -> {
            java.util.List<String> r = StandIns.recebidas();
            for (String m : r.subList(antes, r.size())) {
                if (m.startsWith(jid + "|") && m.contains("*" + st + "*") && java.util.Arrays.stream(textos).allMatch(m::contains)) return true;
            }
            return false;
        });
    }

    @Test
    public void installedAppsAreReportedWhenTheBaseAsks() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.exemplo.mapas";
        shadowOf(context.getPackageManager()).installPackage(app);
        String jid = conecta();
        // Count taken before sending, so only replies to this request are searched.
        int antes = StandIns.recebidas().size();
        StandIns.envia(jid, "204");
        assertTrue("no st 115 with the apps", chegou(jid, antes, "115", "*appPDA*", "com.exemplo.mapas"));
    }

    /** The device checks as the base sees them: asked with st 315, a muted phone answers st 313 with VOL. */
    @Test
    public void deviceSettingsAreReportedWhenTheBaseAsks() throws Exception {
        ((android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        // The volume was muted before connecting, so the device check the service runs on st 315
        // finds VOL unmet.
        String jid = conecta();
        int antes = StandIns.recebidas().size();
        StandIns.envia(jid, "315");
        assertTrue("no st 313 with VOL", chegou(jid, antes, "313", "VOL"));
    }
}
