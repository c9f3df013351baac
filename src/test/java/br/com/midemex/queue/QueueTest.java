/*
 * Robolectric tests of the PA board. Each test logs a terminal in on the main screen and opens the
 * board from it. It then plays base messages through StandIns.envia and checks what the board
 * lists, shows or sends back. logaComServico binds a created MideMexConnectionService, logs in and
 * waits for its XMPP session; abreQuadro builds on that and launches the board with the intent the
 * main screen started. espera and chegou poll by advancing the main looper and sleeping, so
 * background work can finish between checks. Every opened screen is kept in abertas for tearDown,
 * and branch settings a test changes are set back in finally blocks.
 */
package br.com.midemex.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import br.com.midemex.MideMex;
import br.com.midemex.PasQtrsEChamadosEmAbertoActivity;
import br.com.midemex.R;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.MideMexConnectionService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** The PA board (queue, open and scheduled calls), opened over a terminal login with the service's XMPP session. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {
    /**
     * The Robolectric application; its shadow is used to register the service binding and to grant
     * location permissions.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Controllers in opening order: after abreQuadro, index 0 is the main screen and index 1 the
     * board, which paNavigationStartsOnce and agendaAsksTheMainScreenToShowTheChosenCall rely on
     * when they remove one.
     */
    private final List<ActivityController<?>> abertas = new ArrayList<>();
    /**
     * Null until logaComServico runs, so tearDown skips it if a test fails before that.
     */
    private MideMexConnectionService servico;
    /**
     * Branch preferences, always read and written here with branch "1" as the first argument.
     */
    private SharedPreferencesHelper filial;

    @Before
    public void setUp() throws Exception {
        // The device is registered before the sync below, which is keyed by the same device name.
        StandIns.start();
        StandIns.cadastraAparelho("midemex-teste");
        // The sync runs in an activity whose controller is returned; it is closed at once so only
        // the settings it stored remain, such as the branch's PAs that
        // paOfTheBranchWithoutUnitsIsListedToo counts on.
        br.com.midemex.entry.Base.sincronizaPeloAparelho("midemex-teste").pause().stop().destroy();
        filial = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        // The app's database outlives a test too: no message of an earlier test waits in the send queue.
        br.com.midemex.data.DbConnector.getHelper(context).getWritableDatabase().delete("TbMensagemFila", null, null);
    }

    @After
    public void tearDown() {
        // Closing in reverse order destroys the board before the main screen it was started from.
        for (int i = abertas.size() - 1; i >= 0; i--) abertas.get(i).pause().stop().destroy();
        if (servico != null) servico.onDestroy();
    }

    /**
     * Up to 100 rounds, each moving the main looper 100 ms forward and sleeping 50 ms, so about 5
     * s of real waiting at most. It stops as soon as pronto holds but never fails on timeout, so
     * callers assert the condition again afterwards.
     */
    private static void espera(BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 100 && !pronto.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Terminal login on the board (MideMex) and the service's XMPP session with the base. */
    private MideMex logaComServico() throws Exception {
        // Created but not started; onStartCommand is called only after the terminal login has been
        // stored.
        servico = Robolectric.buildService(MideMexConnectionService.class).create().get();
        // The service's own binder is registered for its component, so a bindService from the main
        // screen is handed this instance.
        Shadows.shadowOf((android.app.Application) context).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, MideMexConnectionService.class),
                servico.onBind(new Intent(context, MideMexConnectionService.class)));
        // Both location permissions are granted before the main screen is set up, so they are
        // already held whenever it checks them.
        Shadows.shadowOf((android.app.Application) context).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MideMex> c = Robolectric.buildActivity(MideMex.class).setup();
        abertas.add(c);
        MideMex mideMex = c.get();
        // The login dialog and its fields are filled in only once the main screen has created
        // them.
        espera(() -> mideMex.loginDialog != null && mideMex.loginField != null);
        mideMex.loginField.setText("101");
        mideMex.passwordField.setText("1234");
        mideMex.rememberCheckBox.setChecked(false);
        mideMex.loginDialog.findViewById(R.id.btnEntrarTerminal).performClick();
        // prefLogou of branch 1 becomes "1" once the login is stored; "0" is the default while it
        // is missing.
        espera(() -> "1".equals(filial.getPreference("1", "prefLogou", "0")));
        servico.onStartCommand(new Intent(context, MideMexConnectionService.class), 0, 1);
        // A RemoteException from the bound service counts as not logged in yet, so espera keeps
        // polling.
        BooleanSupplier logado = () -> {
            try {
                return mideMex.connectionService != null && mideMex.connectionService.isLoggedIn();
            } catch (android.os.RemoteException e) {
                return false;
            }
        };
        espera(logado);
        // espera does not fail by itself, so a session that never logs in is reported here.
        assertTrue("no XMPP login", logado.getAsBoolean());
        return mideMex;
    }

    /** The PA board as the main screen opens it (a tap on the PA line); visuTipo is the branch's prefDespPDAVisuQTRTP (3: queue, QRV, PROG). */
    private PasQtrsEChamadosEmAbertoActivity abreQuadro(String visuTipo) throws Exception {
        MideMex mideMex = logaComServico();
        // Set after login and before the tap, so the board reads the chosen view type when it
        // opens.
        filial.setPreference("1", "prefDespPDAVisuQTRTP", "string", visuTipo);
        mideMex.findViewById(R.id.tvPAAtual).performClick();
        // Each call consumes one started-for-result entry; entries without a component are skipped
        // until the board's explicit intent is reached.
        org.robolectric.shadows.ShadowActivity.IntentForResult aberta = Shadows.shadowOf(mideMex).getNextStartedActivityForResult();
        while (aberta.intent.getComponent() == null) aberta = Shadows.shadowOf(mideMex).getNextStartedActivityForResult();
        // The request code links the board's later result back to the main screen.
        assertEquals(br.com.midemex.util.Constants.REQUEST_TELA_PAS_QTRS, aberta.requestCode);
        ActivityController<PasQtrsEChamadosEmAbertoActivity> c = Robolectric.buildActivity(
                PasQtrsEChamadosEmAbertoActivity.class, aberta.intent).setup();
        abertas.add(c);
        PasQtrsEChamadosEmAbertoActivity quadro = c.get();
        // The board is usable only once it holds the service connection.
        espera(() -> quadro.connectionService != null);
        return quadro;
    }

    /** Whether a message of status st reached the base after the first `antes` messages; returns it or null. */
    private static String chegou(int antes, String st) throws InterruptedException {
        // Polls like espera, but on each round scans only the messages past index antes; Math.min
        // keeps subList valid if the list is shorter. A message matches in its text form with st
        // between asterisks (e.g. "*30*") or in its XML form "<st>30</st>". The first match is
        // returned.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            List<String> r = StandIns.recebidas();
            for (String m : r.subList(Math.min(antes, r.size()), r.size()))
                if (m.contains("*" + st + "*") || m.contains("<st>" + st + "</st>")) return m;
        }
        // Null after 100 rounds without a match, which the callers assert against.
        return null;
    }

    /** The board asks every branch for its open calls (st 30); the base's list (st 31) shows in the QRV tab once it is chosen. */
    @Test
    public void openCallsOfTheBaseShowInTheQrvTab() throws Exception {
        // Counted before the board opens, because the board sends st 30 while opening.
        int antes = StandIns.recebidas().size();
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("3");
        assertTrue("st 30 did not reach the base", chegou(antes, "30") != null);
        // Menu item 1 is the QRV tab.
        quadro.bottomNav.setSelectedItemId(quadro.bottomNav.getMenu().getItem(1).getItemId());
        assertTrue(quadro.qrvFragment.listView.isShown());
        // Two calls that differ in their last field: 0 for the first, 1 for the scheduled one.
        StandIns.envia(null, "31", "4721|Rua A, 10 - Centro|||||0", "4712|Rua B, 20 - agendado|||||1");
        espera(() -> quadro.qrvFragment.listView.getAdapter() != null && quadro.qrvFragment.listView.getAdapter().getCount() > 0);
        ListView lista = quadro.qrvFragment.listView;
        // Only the call whose last field is 0 is listed; the one ending in 1 is left out.
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(lista.getAdapter().getItem(0).toString().contains("Rua A, 10"));
    }

    /** The base's PA and position update (st 202) is stored for the branch and shows in the board's header. */
    @Test
    public void paUpdateOfTheBaseShowsInTheHeader() throws Exception {
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("1");
        // PA name and position as two separate fields.
        StandIns.envia(null, "202", "PONTO 7", "3");
        android.widget.TextView cabecalho = quadro.findViewById(R.id.txtHeader);
        espera(() -> cabecalho.getText().toString().endsWith("PONTO 7 3"));
        // The header is "(CENTRAL) " followed by the PA name, a space and the position, e.g.
        // "(CENTRAL) PONTO 7 3".
        assertTrue(cabecalho.getText().toString(), cabecalho.getText().toString().startsWith("(CENTRAL) "));
        assertTrue(cabecalho.getText().toString(), cabecalho.getText().toString().endsWith("PONTO 7 3"));
        // The PA name is also kept in the branch preferences.
        assertEquals("PONTO 7", filial.getPreference("1", "prefDsPAAtual", ""));
    }

    /** A call whose text waits for its distance gets it from Get1OrigemXDestino, from the phone's position. */
    @Test
    public void distanceOfAnOpenCallIsAskedToTheBase() throws Exception {
        org.robolectric.shadows.ShadowLocationManager local = Shadows.shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // The network provider must be enabled before the board opens for its location updates to
        // arrive.
        local.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("2");
        android.location.Location aqui = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        aqui.setLatitude(-23.55);
        aqui.setLongitude(-46.63);
        aqui.setTime(System.currentTimeMillis());
        // The phone's position is set only after the board is open.
        local.simulateLocation(aqui);
        // The text holds the @nrDistanciaOrigem@ placeholder, and the fourth field holds the
        // call's point, 0.01 degree of latitude south of the phone.
        StandIns.envia(null, "31", "4717|Rua E @nrDistanciaOrigem@ km||-23.56,-46.63|||0");
        ListView lista = quadro.qrvFragment.listView;
        // Waits until the placeholder has been replaced, i.e. no "@" is left in the item text.
        espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0
                && !lista.getAdapter().getItem(0).toString().contains("@"));
        // 0.01 degree of latitude is about 1.112 km; [.,] accepts either decimal separator the
        // locale may use.
        assertTrue(lista.getAdapter().getItem(0).toString(), lista.getAdapter().getItem(0).toString().matches(".*Rua E 1[.,]112 km"));
    }

    /** Taking an open call from the QRV tab, once confirmed, asks the base for it (st 32 with its code). */
    @Test
    public void openCallTakenFromTheListReachesTheBase() throws Exception {
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("2");
        StandIns.envia(null, "31", "4721|Rua A, 10 - Centro|||||0");
        ListView lista = quadro.qrvFragment.listView;
        espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        // The tap opens the confirmation dialog and sends nothing yet.
        lista.performItemClick(null, 0, 0);
        // Counted after the tap, so only what the confirmation sends is searched.
        int antes = StandIns.recebidas().size();
        quadro.qrvFragment.dialog.findViewById(R.id.confirmOkButton).performClick();
        String m = chegou(antes, "32");
        // The st 32 message must carry the taken call's code.
        assertTrue("st 32 did not reach the base", m != null && m.contains("4721"));
    }

    /** The queue asks the base for the general query (st 62); its answer (st 63) fills the PA list; a PA shows its units. */
    @Test
    public void generalQueryOfTheBaseFillsTheQueue() throws Exception {
        // Counted before opening, since the board sends st 62 as it opens.
        int antes = StandIns.recebidas().size();
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("1");
        assertTrue("st 62 did not reach the base", chegou(antes, "62") != null);
        // PAs are separated by "_", and each name is followed by "-" and "|"-separated groups with
        // one comma-separated value per unit: PONTO 1 has U7,U8 with times 60 and 3725; PONTO 2
        // has U9.
        StandIns.envia(null, "63", "PONTO 1-U7,U8|11,12|60,3725|14,14|1,1_PONTO 2-U9|13|30|14|1");
        ListView fila = quadro.pasQtrsFragment.queueList;
        espera(() -> fila.getAdapter() != null && fila.getAdapter().getCount() > 1);
        assertEquals(2, fila.getAdapter().getCount());
        android.database.Cursor linha = (android.database.Cursor) fila.getAdapter().getItem(0);
        assertEquals("PONTO\u00A01", linha.getString(linha.getColumnIndex("dsPA")));
        // dsCarros counts the PA's units: U7,U8 gives 2.
        assertEquals("2", linha.getString(linha.getColumnIndex("dsCarros")));
        // The largest wait is shown: max(60, 3725) = 3725 s = 62 min 5 s, so "1h2m", with seconds
        // dropped.
        assertEquals("1h2m", linha.getString(linha.getColumnIndex("maxNrTempoEspera")));
        fila.performItemClick(null, 0, 0);
        ListView detalhe = quadro.pasQtrsFragment.infoDialog.findViewById(R.id.lvListaPA);
        assertTrue(quadro.pasQtrsFragment.infoDialog.isShowing());
        // dsTaxi joins the unit with its values from the fourth and fifth groups, separated by ";"
        // and with a leading space.
        assertEquals(" U7;14;1", ((java.util.Map<?, ?>) detalhe.getAdapter().getItem(0)).get("dsTaxi"));
        android.view.View unidade = detalhe.getAdapter().getView(0, null, detalhe);
        assertEquals(" U7", ((android.widget.TextView) unidade.findViewById(R.id.lblTaxi)).getText().toString());
        // U7's 60 s is shown as " 1m".
        assertEquals(" 1m", ((java.util.Map<?, ?>) detalhe.getAdapter().getItem(0)).get("nrTempoEspera"));
        quadro.pasQtrsFragment.infoDialog.dismiss();
    }

    /** A PA's "Navegar" (st 69 navegarGPS on the CALL_ACTION bus) starts one navigation, though the board stays alive below. */
    @Test
    public void paNavigationStartsOnce() throws Exception {
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("1");
        // the PA's fields: name, units, times, their tags, and its point ("+" stands for "-")
        StandIns.envia(null, "63", "PONTO 1-U7|11|60|14|1-08:00-x-+25.4290,+49.2710");
        ListView fila = quadro.pasQtrsFragment.queueList;
        espera(() -> fila.getAdapter() != null && fila.getAdapter().getCount() > 0);
        fila.performItemClick(null, 0, 0);
        // btnChamado in the PA detail is the "Navegar" button.
        quadro.pasQtrsFragment.infoDialog.findViewById(R.id.btnChamado).performClick();
        // Runs the queued main-looper work, including the CALL_ACTION broadcast and its handling.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        MideMex mideMex = (MideMex) abertas.get(0).get();
        List<String> navegacoes = new ArrayList<>();
        // Both screens are drained, since either may start the navigation; only intents whose data
        // starts with google.navigation: are counted.
        for (android.app.Activity tela : new android.app.Activity[]{quadro, mideMex}) {
            for (Intent i; (i = Shadows.shadowOf(tela).getNextStartedActivity()) != null; ) {
                if (i.getDataString() != null && i.getDataString().startsWith("google.navigation:")) navegacoes.add(i.getDataString());
            }
        }
        // Exactly one navigation, although both the board and the main screen are alive.
        assertEquals(navegacoes.toString(), 1, navegacoes.size());
        // once the board is closed, the main screen navigates to a point itself again
        abertas.remove(1).pause().stop().destroy();
        // Hands the main screen a result for the board, as when the board closes.
        Shadows.shadowOf(mideMex).receiveResult(new Intent(mideMex, PasQtrsEChamadosEmAbertoActivity.class), 532, null);
        // The message is stored in the cache under the key "ponto"; the broadcast below carries
        // only that key as dataId.
        br.com.midemex.util.TimedValueCache.INSTANCE.store(new br.com.midemex.util.TimedValue("ponto", "<msg><st>69</st><c>navegarGPS</c><c>-25.44,-49.27</c><c>na</c></msg>"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("br.com.midemex.CALL_ACTION").putExtra("action", "xml").putExtra("dataId", "ponto"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent navegar = Shadows.shadowOf(mideMex).getNextStartedActivity();
        // The navigation target is the point from the message's second c element.
        assertEquals("google.navigation:q=-25.44,-49.27", navegar == null ? null : navegar.getDataString());
    }

    /** A PA of the branch (its sync's prefPAs) that has no unit in the base's answer is still listed, without cars. */
    @Test
    public void paOfTheBranchWithoutUnitsIsListedToo() throws Exception {
        int antes = StandIns.recebidas().size();
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("1");
        assertTrue("st 62 did not reach the base", chegou(antes, "62") != null);
        // The answer lists only PONTO 1.
        StandIns.envia(null, "63", "PONTO 1-U7|11|60|14|1");
        ListView fila = quadro.pasQtrsFragment.queueList;
        espera(() -> fila.getAdapter() != null && fila.getAdapter().getCount() > 1);
        // The second row is the branch's other PA from its synced settings, though the answer has
        // no unit for it.
        assertEquals(2, fila.getAdapter().getCount());
        java.util.Map<String, String> carros = new java.util.HashMap<>();
        for (int i = 0; i < 2; i++) {
            android.database.Cursor linha = (android.database.Cursor) fila.getAdapter().getItem(i);
            // String.valueOf turns a null dsCarros into "null", so a PA without cars still has a
            // comparable entry.
            carros.put(linha.getString(linha.getColumnIndex("dsPA")), String.valueOf(linha.getString(linha.getColumnIndex("dsCarros"))));
        }
        assertEquals("1", carros.get("PONTO\u00A01"));
        // PONTO 2 is listed, but without the single car PONTO 1 has.
        assertTrue(carros.toString(), carros.containsKey("PONTO\u00A02") && !"1".equals(carros.get("PONTO\u00A02")));
    }

    /** The driver placed first at a PA (the answer's PA and position) goes before the listed unit, which keeps its person. */
    @Test
    public void driverPlacedAtAPaLeavesTheOtherUnitsTheirPersons() throws Exception {
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("1");
        // The two trailing fields are the driver's PA and position.
        StandIns.envia(null, "63", "PONTO 1-U7|11|60|14|1", "1", "1");
        ListView fila = quadro.pasQtrsFragment.queueList;
        espera(() -> fila.getAdapter() != null && fila.getAdapter().getCount() > 1);
        fila.performItemClick(null, 0, 0);
        ListView detalhe = quadro.pasQtrsFragment.infoDialog.findViewById(R.id.lvListaPA);
        // Row 1 is U7, because the placed driver's row comes first.
        java.util.Map<?, ?> u7 = (java.util.Map<?, ?>) detalhe.getAdapter().getItem(1);
        assertEquals(" U7;14;1", u7.get("dsTaxi"));
        // U7 keeps its own person, 11, from the second group.
        assertEquals(" 11", u7.get("cdPessoa"));
        quadro.pasQtrsFragment.infoDialog.dismiss();
    }

    /** The open-call popup of the queue asks for the calls (st 30), lists the base's answer and takes one (st 32). */
    @Test
    public void openCallPopupListsAndTakesACall() throws Exception {
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("1");
        // Counted before the popup opens, since opening it sends st 30.
        int antes = StandIns.recebidas().size();
        quadro.pasQtrsFragment.openChamadoDialog("PD", "");
        // The popup is the newest dialog shown by openChamadoDialog.
        app.ui2.ChamadoEmAbertoDialog popup = (app.ui2.ChamadoEmAbertoDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("st 30 did not reach the base", chegou(antes, "30") != null);
        StandIns.envia(null, "31", "4713|Rua C, 30 - Vila|||||0");
        espera(() -> popup.callList.getAdapter() != null && popup.callList.getAdapter().getCount() > 0);
        // endsWith because the item text has more before the address.
        assertTrue(popup.callList.getAdapter().getItem(0).toString().endsWith("Rua C, 30 - Vila"));
        popup.callList.performItemClick(null, 0, 0);
        // Recounted so that only what the confirmation sends is searched for st 32.
        antes = StandIns.recebidas().size();
        popup.alertDialog.findViewById(R.id.confirmOkButton).performClick();
        String m = chegou(antes, "32");
        assertTrue("st 32 did not reach the base", m != null && m.contains("4713"));
        popup.safeClose();
    }

    /** The agenda of the scheduled tab lists the driver's unfinished calls; a tap asks the main screen to show the call. */
    @Test
    public void agendaAsksTheMainScreenToShowTheChosenCall() throws Exception {
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("3");
        // Closes the main screen, so abertas then holds only the board.
        abertas.remove(0).pause().stop().destroy();
        List<Intent> mostra = new ArrayList<>();
        // Records every MOSTRA_CHAMADO broadcast for the asserts below.
        android.content.BroadcastReceiver ouvinte = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                mostra.add(i);
            }
        };
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(ouvinte,
                new android.content.IntentFilter("br.com.midemex.MOSTRA_CHAMADO"));
        try {
            android.content.ContentValues chamado = new android.content.ContentValues();
            chamado.put("cdChamado", "4714");
            chamado.put("cdFilial", "1");
            chamado.put("dsTitulo", "Aeroporto 14h");
            // The same ContentValues is reused for the second row, so only the code and the status
            // differ: 4714 has status 1 and 4715 has status 5.
            chamado.put("cdStatus", 1);
            br.com.midemex.data.DbConnector.getHelper(context).getWritableDatabase().insert("TbChamado", null, chamado);
            chamado.put("cdChamado", "4715");
            chamado.put("cdStatus", 5);
            br.com.midemex.data.DbConnector.getHelper(context).getWritableDatabase().insert("TbChamado", null, chamado);
            // Menu item 2 is the PROG tab.
            quadro.bottomNav.setSelectedItemId(quadro.bottomNav.getMenu().getItem(2).getItemId());
            assertTrue(quadro.progFragment.getView().findViewById(R.id.bt_listar).isShown());
            quadro.progFragment.getView().findViewById(R.id.bt_listar).performClick();
            app.ui2.ChamadoListDialog agenda = quadro.progFragment.helper;
            assertTrue(agenda.isShowing());
            // Only 4714 is listed; 4715 with status 5 is not.
            assertEquals(1, agenda.listView.getAdapter().getCount());
            assertTrue(agenda.listView.getAdapter().getItem(0).toString().endsWith("Aeroporto 14h-1"));
            agenda.listView.performItemClick(null, 0, 0);
            espera(() -> !mostra.isEmpty());
            assertEquals("4714", mostra.get(0).getStringExtra("cdChamado"));
            // The broadcast tells the main screen the request came from the agenda list.
            assertEquals("listaAgenda", mostra.get(0).getStringExtra("origem"));
        } finally {
            // The rows are deleted and the receiver unregistered even when an assert fails, since
            // the database outlives the test.
            br.com.midemex.data.DbConnector.getHelper(context).getWritableDatabase().delete("TbChamado", "cdChamado in ('4714','4715')", null);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(ouvinte);
        }
    }

    /** Grid model (cgTpModelo 1): the base's answer is drawn by PAXUnidade, one column per PA with its units. */
    @Test
    public void gridModelDrawsTheUnitsOfEachPa() throws Exception {
        // Set before the board opens; the finally block sets it back to "2" for later tests.
        filial.setPreference("1", "cgTpModelo", "string", "1");
        try {
            PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("1");
            StandIns.envia(null, "63", "PONTO 1-U7,U8|11,12|60,3725|14,14|1,1");
            android.view.ViewGroup grade = quadro.pasQtrsFragment.rootView.findViewById(R.id.mainpaxManager);
            // The texts are collected into a fresh list on every poll, so earlier rounds do not
            // add to them.
            espera(() -> textos(grade, new ArrayList<>()).contains("U8"));
            List<String> textos = textos(grade, new ArrayList<>());
            assertTrue(textos.toString(), textos.contains("PONTO\u00A01") && textos.contains("U7") && textos.contains("U8"));
            // The grid is drawn again 6 s after the answer; each unit still shows once.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            textos = textos(grade, new ArrayList<>());
            // A redraw that added to the grid instead of replacing it would show U7 twice.
            assertEquals(textos.toString(), 1, java.util.Collections.frequency(textos, "U7"));
            assertEquals(textos.toString(), 1, java.util.Collections.frequency(textos, "U8"));
        } finally {
            filial.setPreference("1", "cgTpModelo", "string", "2");
        }
    }

    /** Tapping a unit in a PA's detail opens its profile (st 186) in the app's web view, with the branch and the person. */
    @Test
    public void tappingAUnitOpensItsProfileWithBranchAndPerson() throws Exception {
        PasQtrsEChamadosEmAbertoActivity quadro = abreQuadro("1");
        StandIns.envia(null, "63", "PONTO 1-U7,U8|11,12|60,3725|14,14|1,1");
        ListView fila = quadro.pasQtrsFragment.queueList;
        espera(() -> fila.getAdapter() != null && fila.getAdapter().getCount() > 0);
        fila.performItemClick(null, 0, 0);
        ListView detalhe = quadro.pasQtrsFragment.infoDialog.findViewById(R.id.lvListaPA);
        // Taps the first unit, U7, whose person is 11.
        detalhe.performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        MideMex mideMex = (MideMex) abertas.get(0).get();
        Intent perfil = Shadows.shadowOf(mideMex).getNextStartedActivity();
        // Skips started intents that are not for WebViewCustom.
        while (perfil != null && (perfil.getComponent() == null
                || !br.com.midemex.WebViewCustom.class.getName().equals(perfil.getComponent().getClassName())))
            perfil = Shadows.shadowOf(mideMex).getNextStartedActivity();
        assertTrue("no web view", perfil != null);
        // The profile URL carries branch 1 and U7's person 11.
        assertEquals("https://portal.example/MotoPWA/#/perfil-simples?cdFilial=1&cdPessoa=11", perfil.getStringExtra("url"));
        quadro.pasQtrsFragment.infoDialog.dismiss();
    }


    /**
     * Depth-first, it appends the text of every TextView in the tree to the given list and returns
     * that same list; callers pass a new list each time so counts are not doubled.
     */
    private static List<String> textos(android.view.View v, List<String> textos) {
        if (v instanceof android.widget.TextView) textos.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) textos(((android.view.ViewGroup) v).getChildAt(i), textos);
        return textos;
    }
}
