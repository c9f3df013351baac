/*
 * Drives the push receiver and the alert service under Robolectric and checks what each one
 * produces. The first test registers a local-broadcast receiver that collects intents into a
 * shared list and stores a branch abbreviation in the preference database. It then delivers two
 * action pushes to the push service and idles the main looper after each, so posted broadcasts and
 * notifications exist before the assertions. The second test starts the alert service with a
 * branch extra and advances the looper clock ten seconds. tearDown unregisters the receiver and
 * destroys whichever service controller the test stored in servico.
 */
package br.com.midemex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.FirebaseService;
import br.com.midemex.service.OverlayService;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Push messages and the full-screen alert notification. */
@RunWith(RobolectricTestRunner.class)
public class PushEAlertaTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The receptor appends every intent it gets here, in delivery order; the first test counts
     * these to see how many pushes were forwarded.
     */
    private final List<Intent> recebidas = new ArrayList<>();
    private final BroadcastReceiver receptor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            recebidas.add(intent);
        }
    };
    /**
     * Holds the controller of the service the test built, so tearDown can destroy it; it stays
     * null if a test fails before building one.
     */
    private ServiceController<?> servico;

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receptor);
        if (servico != null) servico.destroy();
    }

    private NotificationManager notificacoes() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** An action push reaches the connection service's path (NOVO_PUSH_ACTION) and notifies, only for a synced branch. */
    @Test
    public void actionPushOfASyncedBranchIsHandedOnAndNotified() {
        // The receiver is registered before any push is delivered, so only broadcasts on this
        // action sent during the test are counted.
        LocalBroadcastManager.getInstance(context).registerReceiver(receptor, new IntentFilter("br.com.midemex.NOVO_PUSH_ACTION"));
        // Branch 1 gets the abbreviation CENTRAL, which makes it the synced branch: the second
        // push's cf 1 matches it and the first push's cf 2 does not.
        new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase())
                .setPreference("1", "prefDsSiglaFilial", "string", "CENTRAL");
        ServiceController<FirebaseService> c = Robolectric.buildService(FirebaseService.class).create();
        servico = c;
        Map<String, String> dados = new HashMap<>();
        dados.put("tipo", "acao");
        dados.put("formato", "xml");
        dados.put("titulo", "Central");
        dados.put("resumo", "Mensagem da central");

        // This body's cf is 2, a branch with no stored preferences, so the push must be dropped,
        // with no broadcast and no notification 3002.
        dados.put("body", "<msg><st>25</st><cf>2</cf><c>outra base</c></msg>");
        c.get().onMessageReceived(new RemoteMessage.Builder("midemex@fcm.example").setData(dados).build());
        // LocalBroadcastManager delivers through the main looper, so without this idle a forwarded
        // push would not have arrived yet and the empty checks would pass for the wrong reason.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recebidas.isEmpty());
        assertNull(shadowOf(notificacoes()).getNotification(3002));

        // The map is reused with only cf changed to 1, the branch that has an abbreviation, so
        // this push goes through.
        dados.put("body", "<msg><st>25</st><cf>1</cf><c>Ola</c></msg>");
        c.get().onMessageReceived(new RemoteMessage.Builder("midemex@fcm.example").setData(dados).build());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one intent proves the first push left nothing behind and this one was forwarded
        // once, with the XML body in its msg extra.
        assertEquals(1, recebidas.size());
        assertTrue(recebidas.get(0).getStringExtra("msg").contains("Ola"));
        Notification n = shadowOf(notificacoes()).getNotification(3002);
        assertNotNull(n);
        // The notification text comes from the resumo field, not from the body's c element.
        assertEquals("Mensagem da central", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The alert shows with a full-screen intent for ten seconds, then goes and the service stops. */
    @Test
    public void fullScreenAlertShowsForTenSecondsThenStops() {
        // The branch abbreviation sent with the start request must appear in parentheses at the
        // start of the notification title.
        Intent pedido = new Intent(context, OverlayService.class).putExtra("dsSiglaFilial", "CENTRAL");
        // create then startCommand runs onCreate and onStartCommand with flags 0 and start id 1;
        // notification 123123123 exists at once, before any looper time passes.
        ServiceController<OverlayService> c = Robolectric.buildService(OverlayService.class, pedido).create().startCommand(0, 1);
        servico = c;
        Notification n = shadowOf(notificacoes()).getNotification(123123123);
        assertNotNull(n);
        assertNotNull(n.fullScreenIntent);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("(CENTRAL) "));
        // The service has not stopped itself before the clock moves, so the stop checked later can
        // only come from the timeout.
        assertFalse(shadowOf(c.get()).isStoppedBySelf());

        // Advancing the paused main looper ten seconds runs the delayed work due by then, which
        // must cancel the notification and stop the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(notificacoes()).getNotification(123123123));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }
}
