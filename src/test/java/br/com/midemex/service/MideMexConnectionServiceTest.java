/*
 * Tests the connection service against the StandIns server. sincroniza starts the server, empties
 * the message queue table and stores branch 1's settings. It also registers a receiver that
 * records the LOGGED_IN, NOVO_CHAMADO and MSG_VARIADA actions into avisos. conecta starts and
 * binds the service and waits for LOGGED_IN. ate advances the main looper while polling a
 * condition, and chegadas picks this driver's messages of one status sent since the test began.
 * encerra destroys the service and unregisters the receiver after every test.
 */
package br.com.midemex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.XmlTagUtils;
import br.com.midemex.util.XmlUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.w3c.dom.Element;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MideMexConnectionServiceTest {

    /**
     * All databases, preferences and local broadcasts in these tests go through this application
     * context.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Actions of the local broadcasts received by ouvinte, in arrival order. Tests check for
     * membership or count matches.
     */
    private final List<String> avisos = new ArrayList<>();
    /**
     * Branch settings are read and written through this helper, with the branch code as the first
     * argument.
     */
    private SharedPreferencesHelper filial;
    private MideMexConnectionService service;
    private ConnectionServiceCall binder;
    /**
     * Driver's Jabber id from branch 1's settings. chegadas keeps only messages that start with it
     * followed by '|'.
     */
    private String jid;
    /**
     * Size of StandIns.recebidas() at setup. chegadas skips every message before this index, so
     * messages from earlier tests are not counted.
     */
    private int inicio;
    private final BroadcastReceiver ouvinte = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            avisos.add(intent.getAction());
        }
    };

    /** The broadcast manager and the XMPP server outlive a test: its receiver and session end with it. */
    @org.junit.After
    public void encerra() throws InterruptedException {
        // service stays null in tests that never build it.
        if (service != null) {
            service.onDestroy();
            // Polls up to 100 times at 50 ms, about 5 s in all, for isUserLoggedIn to turn false.
            // It then waits 100 ms more and runs the pending main-looper work.
            for (int i = 0; i < 100 && service.isUserLoggedIn(); i++) Thread.sleep(50);
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // LocalBroadcastManager is a singleton. Without this, the receiver would keep appending to
        // this instance's avisos during later tests.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(ouvinte);
    }

    @Before
    public void sincroniza() throws Exception {
        StandIns.start();
        // The main database outlives a test: an earlier test's unacknowledged messages would hold the send queue.
        DbConnector.getHelper(context).getWritableDatabase().delete("TbMensagemFila", null, null);
        // The branch settings as the board's sync prompt stores them for this phone, registered at branch 1.
        br.com.midemex.entry.Base.sincronizaPeloAparelho("123456").pause().stop().destroy();
        filial = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        // Read after the sync so it is the id just stored. It is empty if missing.
        jid = filial.getPreference("1", "prefDsJabberID", "");
        // Taken after the sync, so chegadas counts only what comes later.
        inicio = StandIns.recebidas().size();
        // Registered before any test builds the service, so the first LOGGED_IN is not missed.
        IntentFilter f = new IntentFilter("br.com.midemex.LOGGED_IN");
        f.addAction("br.com.midemex.NOVO_CHAMADO");
        f.addAction("br.com.midemex.MSG_VARIADA");
        LocalBroadcastManager.getInstance(context).registerReceiver(ouvinte, f);
        // Location permissions are granted before the service starts.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Started and bound as a screen does; waits for the XMPP login. */
    private void conecta() {
        // create and then startCommand with flags 0 and startId 1, as for a started service.
        // onBind below adds the bound side.
        service = Robolectric.buildService(MideMexConnectionService.class).create().startCommand(0, 1).get();
        // Stub.asInterface returns the local object when the binder is in the same process.
        binder = ConnectionServiceCall.Stub.asInterface(service.onBind(new Intent(context, MideMexConnectionService.class)));
        // Waits up to 20 s of wall-clock time.
        assertTrue("no LOGGED_IN", ate(() -> avisos.contains("br.com.midemex.LOGGED_IN"), 20000));
    }

    /** Runs the main looper, 100 ms of its clock per 50 ms, until the condition holds or the time is up. */
    private static boolean ate(BooleanSupplier condicao, long ms) {
        // The deadline is in wall-clock time, and the looper's clock runs ahead of it.
        long fim = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fim) {
            // Each pass first advances the main looper's clock by 100 ms, running what falls due.
            // A condition that is already true still needs one pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condicao.getAsBoolean()) {
                return true;
            }
            try {
                // With ms 10000 there are at most about 200 passes, which moves the looper clock
                // by up to about 20 s.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false.
                return false;
            }
        }
        return false;
    }

    /** Messages of status st that reached the base from this test's driver ("ref*st*…" bodies), a resend counted once. */
    private List<String> chegadas(String st) {
        // Keyed by the ref field with putIfAbsent, so a resend with the same ref keeps only its
        // first body. LinkedHashMap keeps arrival order.
        Map<String, String> r = new LinkedHashMap<>();
        List<String> todas = StandIns.recebidas();
        for (String m : todas.subList(inicio, todas.size())) {
            // Drops everything up to the first '|' and splits on '*' with limit -1, so trailing
            // empty fields stay. For example, "jid|12*7*-23.550000*..." gives campos[0] "12" and
            // campos[1] "7".
            String[] campos = m.substring(m.indexOf('|') + 1).split("\\*", -1);
            // campos.length > 1 skips bodies without '*' before campos[1] is read.
            if (m.startsWith(jid + "|") && campos.length > 1 && campos[1].equals(st)) {
                r.putIfAbsent(campos[0], m.substring(m.indexOf('|') + 1));
            }
        }
        return new ArrayList<>(r.values());
    }

    private static void espera(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so later code can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private int conta(String sql, String... args) {
        try (Cursor c = DbConnector.getHelper(context).getReadableDatabase().rawQuery(sql, args)) {
            // Returns the cursor's row count. try-with-resources closes the cursor.
            return c.getCount();
        }
    }

    @Test
    public void logsInToTheBaseAndBroadcastsLoggedIn() throws Exception {
        conecta();
        assertTrue(binder.isLoggedIn());
    }

    @Test
    public void callOfferIsStoredAndBroadcast() {
        // The main screen is open (an offer that comes while it is closed opens it first).
        ActivityManager.RecentTaskInfo tela = new ActivityManager.RecentTaskInfo();
        tela.topActivity = new ComponentName(context, "br.com.midemex.MideMex");
        ActivityManager.AppTask tarefa = ShadowAppTask.newInstance();
        shadowOf(tarefa).setTaskInfo(tela);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(List.of(tarefa));
        conecta();

        // c0 branch, c1 call, c2 number, … c12 origin, c14/c15 lat,lng, c16 schedule, c19 value
        int ref = StandIns.ofereceChamado(jid, "1", "4711", "88", "1", "Dinheiro", "Cliente", "-", "Ana", "11999990000", "1",
                "-", "-", "Rua A, 10", "-", "-23.55,-46.63", "-23.56,-46.64", "2026-12-17 10:00:00", "-", "-", "25,00");
        assertTrue("no NOVO_CHAMADO", ate(() -> avisos.contains("br.com.midemex.NOVO_CHAMADO"), 10000));
        // Exactly one stored row for call 4711 at branch 1 with cdStatus 18.
        assertEquals(1, conta("SELECT * FROM TbChamado WHERE cdChamado = ? AND cdFilial = ? AND cdStatus = 18", "4711", "1"));
        // The acknowledgment is a message whose entire text is jid + "|" + ref.
        assertTrue("offer not acknowledged", ate(() -> StandIns.recebidas().contains(jid + "|" + ref), 10000));
    }

    @Test
    public void queuedMessageIsNumberedAndLeavesTheQueueWhenTheBaseAcknowledges() throws Exception {
        conecta();
        // The test supplies the @ref@, @cp@ and @dt@ markers unfilled. The final check expects n1
        // in the sent message's ref field.
        String msg = "<msg><ref>@ref@</ref><st>25</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>bom dia</c></msg>";
        int n1 = binder.sendMessageServerFilial("1", msg);
        int n2 = binder.sendMessageServerFilial("1", msg);

        // The two sends get consecutive sequence numbers.
        assertEquals(n1 + 1, n2);
        // Right after sending, both rows sit in TbMensagemFila under branch '1'.
        assertEquals(2, conta("SELECT * FROM TbMensagemFila WHERE cdFilial = '1' AND nrSequence IN (?, ?)", "" + n1, "" + n2));
        // Both rows must leave the queue within 15 s.
        assertTrue("queue not emptied", ate(() -> conta("SELECT * FROM TbMensagemFila WHERE nrSequence IN (?, ?)", "" + n1, "" + n2) == 0, 15000));
        List<String> chat = chegadas("25");
        // The first status-25 message starts with n1 and the status and ends with the text.
        // chat.toString() is the failure message.
        assertTrue(chat.toString(), chat.get(0).startsWith(n1 + "*25*") && chat.get(0).endsWith("*bom dia"));
    }

    @Test
    public void positionGoesOutOnlyAfterTheIntervalAndTheMinimumDistance() throws Exception {
        conecta(); // the branch sync's level (cdSinc 2) lets positions out
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The first fix is at -23.55, -46.63.
        shadowOf(lm).simulateLocation(local(-23.5500, -46.6300));
        assertTrue("first fix not sent at once", ate(() -> chegadas("7").size() == 1, 10000));
        // Coordinates go out with six decimals between asterisks.
        assertTrue(chegadas("7").get(0), chegadas("7").get(0).contains("*-23.550000*-46.630000*"));

        // The 1.5 s wall-clock sleep lets work off the main thread finish before the count. With
        // no new fix, the count stays at one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40)); // interval (30 s) passed, standing still
        espera(1500);
        assertEquals(chegadas("7").toString(), 1, chegadas("7").size());

        shadowOf(lm).simulateLocation(local(-23.5510, -46.6300)); // about 110 m
        binder.zeraPosicaoContador();
        // The clock is now 10 s past the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // moved, but the interval not passed
        espera(1500);
        assertEquals(1, chegadas("7").size());

        // Another 25 s puts the looper clock 35 s past the move, beyond the 30 s interval, so a
        // second position must go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertTrue("no position after the move", ate(() -> chegadas("7").size() == 2, 10000));
        assertTrue(chegadas("7").get(1), chegadas("7").get(1).contains("*-23.551000*-46.630000*"));
    }

    /** At start the service fetches the areas of the branch's PAs (GetPDAPoligono) and keeps them at the sync's level. */
    @Test
    public void paAreasOfTheBranchAreLoadedAtStart() {
        conecta();
        // Two PA areas at branch 1 whose polygons begin with -25.4.
        assertTrue("no PA areas", ate(() -> conta("select cdPA from TbPAPerimetro where cdFilial = 1 and dsPoligono like '-25.4%'") == 2, 10000));
        // After the load, cdSincPDAPol must read "2".
        assertEquals("2", filial.getPreference("1", "cdSincPDAPol", ""));
    }

    private static Location local(double lat, double lng) {
        // A GPS fix with 5 m accuracy, stamped with the current wall-clock time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void blacklistedAppIsReportedOnceWhileTheListStaysTheSame() throws Exception {
        PackageInfo fake = new PackageInfo();
        fake.packageName = "com.blk.fakegps";
        // The package is installed in Robolectric's package manager before conecta.
        shadowOf(context.getPackageManager()).installPackage(fake);
        conecta();

        assertTrue("no st 106", ate(() -> chegadas("106").size() == 1, 15000));
        // "aparelhoroot" in the list stands for a rooted phone: the service looks for su where Android keeps it.
        String esperado = MideMexConnectionService.findBinary("su") ? "*com.blk.fakegps,aparelhoroot" : "*com.blk.fakegps";
        // The report ends with the comma-separated list. aparelhoroot is added when findBinary
        // finds su on the machine running the test.
        assertTrue(chegadas("106").get(0), chegadas("106").get(0).endsWith(esperado));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // checked again, same list
        espera(2000);
        // After 61 s more looper time and 2 s of wall-clock time, there is still a single report.
        assertEquals(chegadas("106").toString(), 1, chegadas("106").size());
    }

    @Test
    public void blacklistIsNotReportedWhenTheBranchTurnsTheCheckOff() throws Exception {
        // Set to "0" for branch 1 before conecta.
        filial.setPreference("1", "prefStChecaSimulaPosicao", "string", "0");
        PackageInfo fake = new PackageInfo();
        fake.packageName = "com.blk.fakegps";
        shadowOf(context.getPackageManager()).installPackage(fake);
        conecta();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(ate(() -> chegadas("8").size() > 0, 10000)); // the keep-alive went out, the report did not
        // No st 106 report at all.
        assertEquals(0, chegadas("106").size());
    }

    @Test
    public void compactMessageFromTheBaseIsReadAsItsMsgTags() throws Exception {
        // Created but neither started nor bound, so there is no login. The body goes straight to
        // RegistraRecebimento.
        service = Robolectric.buildService(MideMexConnectionService.class).create().get();
        // The star-separated fields are checked below: 99 is the ref, 25 the st, "2024-01-01
        // 10:00" the dt, and "tudo" the second c tag.
        service.RegistraRecebimento("", "99*25*1*2024-01-01 10:00*1*ola*tudo");

        try (Cursor c = DbConnector.getHelper(context).getReadableDatabase().rawQuery(
                "SELECT dsMsg FROM TbRefLog WHERE nrRef = '99' AND cdFilial = '1'", null)) {
            assertTrue(c.moveToFirst());
            // dsMsg holds XML built from the fields.
            Element msg = XmlUtils.parseXml(c.getString(0));
            assertEquals("25", XmlTagUtils.getElementText(msg, "st", 0, ""));
            assertEquals("2024-01-01 10:00", XmlTagUtils.getElementText(msg, "dt", 0, ""));
            assertEquals("tudo", XmlTagUtils.getElementText(msg, "c", 1, ""));
        }
    }

    /** A push without a ref after the service was stopped and created again (logout, login) is handled once, by the new service. */
    @Test
    public void pushAfterTheServiceIsCreatedAgainIsHandledOnce() {
        // The first service is created and destroyed at once, and only the second is kept. One
        // MSG_VARIADA must come from the push.
        Robolectric.buildService(MideMexConnectionService.class).create().destroy();
        service = Robolectric.buildService(MideMexConnectionService.class).create().get();
        Map<String, String> dados = new java.util.HashMap<>();
        dados.put("tipo", "acao");
        dados.put("formato", "xml");
        dados.put("body", "<msg><st>25</st><cf>1</cf><c>Ola</c></msg>");
        // Calls onMessageReceived directly with a data-only RemoteMessage whose body is a msg in
        // XML.
        Robolectric.buildService(FirebaseService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("midemex@fcm.example").setData(dados).build());
        // Runs the pending main-looper work so the broadcast is delivered before the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, avisos.stream().filter("br.com.midemex.MSG_VARIADA"::equals).count());
    }

    /** The service starts in the foreground with the location type (Android 14 wants both permissions in the manifest); it reports the position and installed apps from the background and raises full-screen alerts. */
    @Test
    public void manifestHoldsThePermissionsOfTheForegroundService() throws Exception {
        conecta();
        // The started service must report the location type.
        assertEquals(android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION, service.getForegroundServiceType());
        // GET_PERMISSIONS fills requestedPermissions from the app's manifest.
        List<String> pedidas = List.of(context.getPackageManager().getPackageInfo(context.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(pedidas.toString(), pedidas.containsAll(List.of(Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.QUERY_ALL_PACKAGES, Manifest.permission.USE_FULL_SCREEN_INTENT)));
    }
}
