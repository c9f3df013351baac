/*
 * Robolectric tests drive the MideMex board from a synced, logged-in or freshly started state.
 * They check the screens, dialogs, services, preferences and base messages that each driver action
 * or base answer produces. Setup, teardown and the start helpers are delegated to a MideMexTest
 * instance, and quadro combines the branch sync with a stored prefLogou before starting the board.
 * Child screens are found with abriu, which drains the shadow's queue of started activities. Slow
 * work is waited for by esperaReal, which alternates between advancing the main looper and
 * sleeping. Tests that change static state or build extra screens undo this in finally blocks.
 */
package br.com.midemex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import br.com.midemex.AjustesDispositivoActivity;
import br.com.midemex.EmbarqueRapidoQrCode;
import br.com.midemex.LeitorQrCodeActivity;
import br.com.midemex.MideMex;
import br.com.midemex.PreferenciasActivity;
import br.com.midemex.R;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.OverlayService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** The board's helper kinds and the screens MideMex starts, each reached as the driver reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MideMexKindsTest {
    /**
     * The application context, shared by the board, its preferences database and the
     * system-service shadows that the tests adjust.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * MideMexTest is used here as a helper object, so its setUp and tearDown are called by hand
     * from this class's own lifecycle methods.
     */
    private final MideMexTest base = new MideMexTest();

    @Before
    public void setUp() {
        base.setUp();
    }

    @After
    public void tearDown() throws InterruptedException {
        base.tearDown();
    }

    /** The board of the synced branch, its terminal already logged in. */
    private MideMex quadro() throws Exception {
        base.sincronizaFilial();
        // prefLogou is written as an int-typed 1 through SharedPreferencesHelper on the writable
        // database, before inicia, so the board finds it when it starts.
        new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase()).setPreference("1", "prefLogou", "int", "1");
        return base.inicia();
    }

    /** The next screen of that class the board started, or null. */
    private static Intent abriu(Activity activity, Class<?> tela) {
        // Each getNextStartedActivity call removes that intent from the queue. Earlier starts of
        // other classes are therefore discarded, and a second search for the same class sees only
        // later starts. Intents with no component are skipped.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(tela.getName())) return i;
        }
        return null;
    }

    /**
     * Makes up to 150 rounds. Each round advances the main looper by 100 ms of virtual time and
     * then sleeps 50 ms of real time so other threads can progress. At the limit, about 15 s
     * virtual and 7.5 s real, it returns silently, so callers assert afterwards.
     */
    private static void esperaReal(java.util.function.BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 150 && !pronto.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The drawer's entry opens the sound and notification preferences. */
    @Test
    public void preferencesEntryOpensThePreferences() throws Exception {
        MideMex mideMex = quadro();
        mideMex.findViewById(R.id.btnPreferencias).performClick();
        assertTrue(abriu(mideMex, PreferenciasActivity.class) != null);
    }

    /** The drawer's device settings check (MideMexViewClickListener 1) opens the settings screen. */
    @Test
    public void deviceSettingsEntryOpensTheSettingsScreen() throws Exception {
        MideMex mideMex = quadro();
        mideMex.findViewById(R.id.btnAjustesDispositivo).performClick();
        assertTrue(abriu(mideMex, AjustesDispositivoActivity.class) != null);
    }

    /** st 314 (RETORNO_AJUSTE_DISPOSITIVO): the base's text is shown; Ajustar opens the settings screen (MideMexDialogListener 3). */
    @Test
    public void baseAnswerToTheDeviceCheckOpensTheSettingsScreen() throws Exception {
        MideMex mideMex = base.logaComServico();
        // The injected base message carries status 314 and the text the dialog must show.
        StandIns.envia(null, "314", "VOL", "Aumente o volume do aparelho");
        // Waits until currentDialog is set and showing. Only then is it cast to the platform
        // AlertDialog and read.
        esperaReal(() -> mideMex.currentDialog != null && mideMex.currentDialog.isShowing());
        AlertDialog aviso = (AlertDialog) mideMex.currentDialog;
        assertEquals("Aumente o volume do aparelho", ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(abriu(mideMex, AjustesDispositivoActivity.class) != null);
    }

    /** Opened from the drawer, the boarding code renews while the screen is shown, with its countdown. */
    @Test
    public void quickBoardingCodeRenewsWhileShown() throws Exception {
        MideMex mideMex = quadro();
        mideMex.findViewById(R.id.btnEmbarqueRapido).performClick();
        Intent intent = abriu(mideMex, EmbarqueRapidoQrCode.class);
        // The screen is built from the exact intent the board started, so it receives whatever
        // extras the board put in.
        ActivityController<EmbarqueRapidoQrCode> tela = Robolectric.buildActivity(EmbarqueRapidoQrCode.class, intent).setup();
        try {
            EmbarqueRapidoQrCode qr = tela.get();
            // The ActivityManager shadow is given a single app task whose top activity is this
            // screen, so a check of the app's tasks sees the screen as shown.
            android.app.ActivityManager.RecentTaskInfo info = new android.app.ActivityManager.RecentTaskInfo();
            info.topActivity = qr.getComponentName();
            android.app.ActivityManager.AppTask tarefa = org.robolectric.shadows.ShadowAppTask.newInstance();
            shadowOf(tarefa).setTaskInfo(info);
            shadowOf((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(java.util.List.of(tarefa));
            // Index 8 is the ninth digit view. Once it holds a digit, the first code is complete.
            esperaReal(() -> qr.codeViews.get(8).getText().toString().matches("\\d"));
            String primeiro = codigo(qr);
            assertTrue(primeiro, primeiro.matches("\\d{9}"));
            // Lowering secondsLeft to 2 brings the renewal after about two seconds of countdown,
            // so the wait below does not last the full period.
            qr.secondsLeft = 2; // the last seconds of its 30
            esperaReal(() -> codigo(qr).matches("\\d{9}") && !codigo(qr).equals(primeiro));
            assertNotEquals(primeiro, codigo(qr));
            // The countdown line must read "Novo código em", then a whole number of seconds and
            // "s".
            assertTrue(qr.countdownText.getText().toString(), qr.countdownText.getText().toString().matches("Novo código em \\d+ s"));
        } finally {
            tela.pause().stop().destroy();
        }
    }

    /**
     * Joins the text of every code view in order. A complete code matches nine digits in these
     * tests.
     */
    private static String codigo(EmbarqueRapidoQrCode qr) {
        StringBuilder s = new StringBuilder();
        for (TextView v : qr.codeViews) s.append(v.getText());
        return s.toString();
    }

    /** The reader opens from the drawer; the code it reads (8001, rawValue) fills the boarding authorization, which the base answers (st 69). */
    @Test
    public void qrReadByTheReaderAuthorizesTheBoarding() throws Exception {
        MideMex mideMex = quadro();
        mideMex.findViewById(R.id.btnLeitorQrCode).performClick();
        Intent intent = abriu(mideMex, LeitorQrCodeActivity.class);
        // CAMERA is granted after the reader's intent was captured but before the reader is built,
        // so it starts without asking.
        shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityController<LeitorQrCodeActivity> leitor = Robolectric.buildActivity(LeitorQrCodeActivity.class, intent).setup();
        Thread.sleep(300); // the camera provider's start, on the library's threads
        shadowOf(Looper.getMainLooper()).idle();
        // A reader that is still open shows it started with the permission. It is then destroyed,
        // and its answer is delivered to the board by hand.
        assertFalse(leitor.get().isFinishing());
        leitor.pause().stop().destroy();

        // Result code 8001 carries the read text in rawValue. The part before the # must end up in
        // loginField.
        shadowOf(mideMex).receiveResult(intent, 8001, new Intent().putExtra("rawValue", "motorista@teste.example#1234"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("motorista@teste.example", mideMex.loginField.getText().toString());
        mideMex.loginDialog.findViewById(R.id.btnEntrarTerminal).performClick();
        // The login dialog closes once the base has answered. The answer is then read from the
        // latest dialog's message.
        esperaReal(() -> !mideMex.loginDialog.isShowing());
        assertFalse(mideMex.loginDialog.isShowing());
        TextView resposta = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Autorizado: Motorista Teste", resposta.getText().toString());
    }

    /** An offer while MideMex can't come forward (no overlay permission) posts the full-screen alert; Fechar (MideMexButtonListener 1) closes the offer. */
    @Test
    public void offerWithoutOverlayPermissionStartsTheFullScreenAlert() throws Exception {
        MideMex mideMex = base.ofereceChamado("-");
        Intent alerta = shadowOf((android.app.Application) context).getNextStartedService();
        // Started services are drained until OverlayService is found, and any other service the
        // board started on the way is skipped.
        while (alerta != null && !alerta.getComponent().getClassName().equals(OverlayService.class.getName())) {
            alerta = shadowOf((android.app.Application) context).getNextStartedService();
        }
        assertTrue("no OverlayService", alerta != null);
        // The alert intent carries the map channel id and the branch code CENTRAL as extras.
        assertEquals("br.com.midemex.CHAMADO_MAPA", alerta.getStringExtra("channelId"));
        assertEquals("CENTRAL", alerta.getStringExtra("dsSiglaFilial"));
        android.app.Dialog oferta = mideMex.dialog;
        oferta.findViewById(R.id.CloseDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(oferta.isShowing());
    }

    /** A command on the board's bus (CALL_ACTION), as the other screens send it. */
    private void comando(MideMex mideMex, String xml) {
        // The XML is stored under a fresh UUID in TimedValueCache, and the broadcast carries only
        // that id with action "xml", so the receiver must fetch the XML from the cache. The looper
        // is idled so the broadcast is handled before comando returns.
        String id = java.util.UUID.randomUUID().toString();
        br.com.midemex.util.TimedValueCache.INSTANCE.store(new br.com.midemex.util.TimedValue(id, xml));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("br.com.midemex.CALL_ACTION").putExtra("action", "xml").putExtra("dataId", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the list item at that position in the latest platform AlertDialog, then lets the work
     * of the click run.
     */
    private static void escolhe(int item) {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** navegarGPS without Waze: Google Maps, to the address (MideMexDialogClickListener 1), whose {0} the driver fills (DialogButtonListener2 1). */
    @Test
    public void navigationToAnAddressAsksForItsSearchText() throws Exception {
        MideMex mideMex = quadro();
        // The command has status 69, the navegarGPS action, a latitude,longitude pair and an
        // address text with a {0} slot.
        comando(mideMex, "<msg><st>69</st><c>navegarGPS</c><c>-23.55,-46.63</c><c>Rua Augusta, {0}</c></msg>");
        escolhe(1); // Local
        ((android.widget.EditText) mideMex.confirmDialog.findViewById(R.id.edtMensgemCandidatura)).setText("500");
        mideMex.confirmDialog.findViewById(R.id.btnEnvia).performClick();
        Intent mapa = shadowOf(mideMex).getNextStartedActivity();
        // The typed "500" takes the place of {0}. The address is form-encoded into the
        // google.navigation URI, with spaces turned into "+" and commas kept.
        assertEquals("google.navigation:q=Rua+Augusta,+500", mapa.getDataString());
        assertFalse(mideMex.confirmDialog.isShowing());
    }

    /** navegarGPS with Waze installed: the app is asked (MideMexDialogClickListener 0); a point without address goes by its coordinates. */
    @Test
    public void navigationAsksForTheAppWhenWazeIsInstalled() throws Exception {
        // A package of that name is installed in the PackageManager shadow before the board
        // starts, which makes the board offer a choice of navigation app.
        android.content.pm.PackageInfo waze = new android.content.pm.PackageInfo();
        waze.packageName = "com.waze";
        shadowOf(context.getPackageManager()).installPackage(waze);
        MideMex mideMex = quadro();
        // The last field "na" means the point has no address. The URI is then built from the
        // coordinates: -23.55,-46.63 goes into ll=, followed by navigate=yes.
        comando(mideMex, "<msg><st>69</st><c>navegarGPS</c><c>-23.55,-46.63</c><c>na</c></msg>");
        escolhe(1); // Waze GPS Maps
        assertEquals("waze://?ll=-23.55,-46.63&navigate=yes", shadowOf(mideMex).getNextStartedActivity().getDataString());
    }

    /** The service lost: the board shows it disconnected (MainUiTask 11) and asks to reconnect or restart (MainUiTask 19). */
    @Test
    public void lostServiceAsksToReconnect() throws Exception {
        MideMex mideMex = quadro();
        // The service-lost callback is invoked directly on the presenter, with a null component
        // name.
        mideMex.mainPresenter.onServiceDisconnected(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The loss is recorded as stConnectado "0" in the board's preferences before the question
        // is shown. POSITIVE then leaves isVisible false.
        assertEquals("0", mideMex.preferences.getString("stConnectado", ""));
        AlertDialog pergunta = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.conexao_servico_perdida), ((TextView) pergunta.findViewById(android.R.id.message)).getText().toString());
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mideMex.isVisible);
    }

    /** A terminal login while the service is not connected: its start (iniAplicacao) tells the driver (MideMexTask 9). */
    @Test
    public void loginWithoutTheServiceSaysItIsUnavailable() throws Exception {
        // Unlike quadro, no prefLogou is stored and no service is connected, so the board shows
        // its terminal login dialog.
        base.sincronizaFilial();
        MideMex mideMex = base.inicia();
        base.espera(() -> mideMex.loginDialog != null && mideMex.loginField != null);
        mideMex.loginField.setText("101");
        mideMex.passwordField.setText("1234");
        mideMex.loginDialog.findViewById(R.id.btnEntrarTerminal).performClick();
        // The toast comes only after the login start has run, so the loop waits for that exact
        // text before asserting it.
        esperaReal(() -> "Erro: conexão com serviço indisponível.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("Erro: conexão com serviço indisponível.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The notification channel limit the app hit is shown at start; Ajustar opens the app's settings (MideMexDialogListener 6). */
    @Test
    public void channelLimitOpensTheAppSettings() throws Exception {
        // The flag is set before the board starts, because the notice is shown at start. After
        // Ajustar, the board removes the key entirely.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_limite_canais_excedido", true).apply();
        MideMex mideMex = quadro();
        AlertDialog aviso = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.limite_canais_notificacao), ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ajustes = shadowOf(mideMex).getNextStartedActivity();
        // Started activities are drained until one has the app-details settings action.
        while (ajustes != null && !android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(ajustes.getAction())) {
            ajustes = shadowOf(mideMex).getNextStartedActivity();
        }
        assertTrue(ajustes != null);
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(context).contains("pref_limite_canais_excedido"));
    }

    /** A phone with GPS off is told at start; Ajustar opens the location settings (MideMexDialogListener 2). */
    @Test
    public void gpsOffOpensTheLocationSettings() throws Exception {
        // The GPS provider is turned off in the LocationManager shadow before the board starts,
        // which leads to the gps_unavailable notice.
        shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        MideMex mideMex = quadro();
        AlertDialog aviso = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.gps_unavailable), ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ajustes = shadowOf(mideMex).getNextStartedActivity();
        // The literal is the value of Settings.ACTION_LOCATION_SOURCE_SETTINGS.
        while (ajustes != null && !"android.settings.LOCATION_SOURCE_SETTINGS".equals(ajustes.getAction())) {
            ajustes = shadowOf(mideMex).getNextStartedActivity();
        }
        assertTrue(ajustes != null);
    }

    /** A branch that confirms status changes (its setting prefTrocaStConf 1, stored as the sync stores it): Cancelar (MideMexButtonListener 4) closes the question, Confirmar (ActionClickListener2 1) sends the status. */
    @Test
    public void statusChangeIsConfirmedWhenTheBranchAsks() throws Exception {
        MideMex mideMex = base.logaComServico();
        // The setting is written after login and before any status button is clicked.
        mideMex.preferencesHelper2.setPreference("1", "prefTrocaStConf", "int", "1");
        android.widget.LinearLayout quadro = mideMex.findViewById(R.id.llMenuStatus);
        android.widget.Button intervalo = null;
        // Looks for the button labelled "Intervalo" among the children of llMenuStatus. Every
        // child is cast to Button, so a child of another type would throw here.
        for (int i = 0; i < quadro.getChildCount(); i++) {
            if ("Intervalo".equals(((android.widget.Button) quadro.getChildAt(i)).getText().toString())) intervalo = (android.widget.Button) quadro.getChildAt(i);
        }
        intervalo.performClick();
        // The question joins the confirma_opcao text and the status label with a newline.
        assertEquals(mideMex.getString(R.string.confirma_opcao) + "\nIntervalo", ((TextView) mideMex.confirmDialog2.findViewById(R.id.confirmMessageText)).getText().toString());
        mideMex.confirmDialog2.findViewById(R.id.button2).performClick();
        assertFalse(mideMex.confirmDialog2.isShowing());
        // The number of messages received so far is taken before confirming, so chegou looks only
        // at later messages for status 14.
        int antes = StandIns.recebidas().size();
        intervalo.performClick();
        mideMex.confirmDialog2.findViewById(R.id.confirmOkButton).performClick();
        assertFalse(mideMex.confirmDialog2.isShowing());
        assertTrue("status 14 did not reach the base", MideMexTest.chegou(antes, "14"));
    }

    /** The fleet build: Sair on the board goes back to the candidature dashboard (MideMexDialogListener's last kind), which no longer skips itself. */
    @Test
    public void fleetExitGoesBackToTheCandidatureDashboard() throws Exception {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // With prefIgnorarDashboardFrota set to "true" the dashboard skips itself. After Sair, the
        // board must set it back to the string "false".
        prefs.edit().putString("prefUsuarioLogado", "true").putString("prefIgnorarDashboardFrota", "true").apply();
        MideMex mideMex = base.loga("1234");
        base.espera(() -> mideMex.connectionService != null);
        // driverType is static, so switching to the fleet type would carry over to later tests if
        // the finally block did not restore the driver type.
        br.com.midemex.util.DriverAppColumns.driverType = br.com.midemex.Enums.TipoApp.FROTA.getId();
        try {
            mideMex.findViewById(R.id.btnSair).performClick();
            ((AlertDialog) mideMex.currentDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(abriu(mideMex, br.com.midemex.DashboardFrotaActivity.class) != null);
            assertEquals("false", prefs.getString("prefIgnorarDashboardFrota", ""));
            assertTrue(mideMex.isFinishing());
        } finally {
            br.com.midemex.util.DriverAppColumns.driverType = br.com.midemex.Enums.TipoApp.MOTORISTA.getId();
        }
    }
}
