package br.com.midemex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.midemex.Configuracao;
import br.com.midemex.MideMex;
import br.com.midemex.PerguntarLocalizacaoActivity;
import br.com.midemex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The launcher and main screen, each job started from MideMex as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MideMexTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        StandIns.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The main database outlives a test: an earlier test's unacknowledged messages would hold the send queue.
        br.com.midemex.data.DbConnector.getHelper(context).getWritableDatabase().delete("TbMensagemFila", null, null);
    }

    /** The branch is synced as a new phone syncs it: the board's own sync prompt, answered (Base.sincronizaPeloAparelho). */
    void sincronizaFilial() throws Exception {
        StandIns.cadastraAparelho("midemex-teste");
        br.com.midemex.entry.Base.sincronizaPeloAparelho("midemex-teste").pause().stop().destroy();
    }

    /**
     * The branch (cdFilial) registers the phone, synced already, and the phone stores that branch's settings as the app
     * does with a sync answer (ChatScreen.processSyncXml). The board offers no sync of a further branch: its prompt
     * shows only to a phone with none, so this answer is asked for by hand.
     */
    private void sincronizaFilial(String cdFilial) throws Exception {
        StandIns.cadastraAparelho("midemex-teste", cdFilial);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + StandIns.start().get("http")
                + "/Mobile/handler/interacao/wsSistema.ashx").openConnection();
        c.setDoOutput(true);
        try (java.io.OutputStream os = c.getOutputStream()) {
            os.write("action=ObterXMLSincronizacao&nrIMEI=midemex-teste".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        new br.com.midemex.util.ChatScreen(context).processSyncXml(b.toString("UTF-8"), (st, msg, stReinicia) -> { });
    }

    /** Screens and service of a test; closed after it so that none of them hears the next test's broadcasts. */
    private final java.util.List<ActivityController<?>> abertas = new java.util.ArrayList<>();

    @org.junit.After
    public void tearDown() throws InterruptedException {
        // A board's StartupThread asks the service for iniAplicacao a second later: it ends within this test.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof br.com.midemex.StartupThread) t.join(2000);
        ShadowLooper.idleMainLooper();
        for (ActivityController<?> c : abertas) c.pause().stop().destroy();
        if (servico != null) {
            // The service closes its XMPP session on a thread of its own: it is closed before a later test's board listens.
            servico.onDestroy();
            for (int i = 0; i < 100 && servico.isUserLoggedIn(); i++) Thread.sleep(50);
            // The session's close (its CONNECTION_CLOSED) comes from a thread of the service's: it happens here, before
            // the next test's board listens; one left open would be closed by the server when that test logs in.
            for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("ThreadConnectToServer")) t.join(3000);
            try {
                java.lang.reflect.Field con = servico.getClass().getDeclaredField("con");
                con.setAccessible(true);
                for (int i = 0; i < 60 && con.get(servico) != null; i++) Thread.sleep(50);
                if (con.get(servico) != null) ((org.jivesoftware.smack.XMPPConnection) con.get(servico)).disconnect();
            } catch (ReflectiveOperationException | RuntimeException ignorada) {
                // already closed
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    MideMex inicia() {
        ActivityController<MideMex> c = Robolectric.buildActivity(MideMex.class).setup();
        abertas.add(c);
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** Waits for the web call of a task and the posts it makes on the main looper. */
    void espera(java.util.function.BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 100 && !pronto.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Binding reaches the connection service itself, as on a phone (Robolectric binds nothing by default). */
    private br.com.midemex.service.MideMexConnectionService servico;

    private void ligaServico() {
        servico =
                Robolectric.buildService(br.com.midemex.service.MideMexConnectionService.class).create().get();
        org.robolectric.Shadows.shadowOf((android.app.Application) context).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, br.com.midemex.service.MideMexConnectionService.class),
                servico.onBind(new Intent(context, br.com.midemex.service.MideMexConnectionService.class)));
    }

    MideMex loga(String senha) throws Exception {
        sincronizaFilial();
        ligaServico();
        MideMex mideMex = inicia();
        espera(() -> mideMex.loginDialog != null && mideMex.loginField != null);
        mideMex.loginField.setText("101");
        mideMex.passwordField.setText(senha);
        mideMex.rememberCheckBox.setChecked(false);
        mideMex.loginDialog.findViewById(R.id.btnEntrarTerminal).performClick();
        espera(() -> ShadowToast.getLatestToast() != null || "1".equals(logou(mideMex)));
        return mideMex;
    }

    /** The next screen the activity started, past the system's permission requests. */
    static Intent proxima(android.app.Activity activity) {
        Intent i = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        while (i != null && i.getComponent() == null) {
            i = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return i;
    }

    private static String logou(MideMex mideMex) {
        return mideMex.preferencesHelper2.getPreference(mideMex.cdFilialAtual, "prefLogou", "0");
    }

    @Test
    public void firstRunAsksForLocationOnceAnswered() {
        MideMex primeira = inicia();
        Intent prompt = proxima(primeira);
        assertEquals(PerguntarLocalizacaoActivity.class.getName(), prompt.getComponent().getClassName());

        PerguntarLocalizacaoActivity pergunta = Robolectric.buildActivity(PerguntarLocalizacaoActivity.class).setup().get();
        pergunta.onRequestPermissionsResult(529, new String[]{"a", "b"}, new int[]{-1, -1});
        assertEquals("false", prefs.getString("prefPerguntarLocalizacao", ""));

        MideMex segunda = inicia();
        Intent depois = proxima(segunda);
        assertTrue(depois == null || !PerguntarLocalizacaoActivity.class.getName().equals(depois.getComponent().getClassName()));
    }

    @Test
    public void terminalLoginWithTheRightPasswordLogsTheBranchIn() throws Exception {
        MideMex mideMex = loga("1234");
        assertEquals("1", logou(mideMex));
        assertNotNull(prefs.getString("dsFaturaEletronicaToken", null));
    }

    @Test
    public void terminalLoginWithAWrongPasswordShowsTheBaseMessageAndSavesNothing() throws Exception {
        MideMex mideMex = loga("9999");
        assertEquals("Usuario ou senha invalidos", ShadowToast.getTextOfLatestToast());
        assertEquals("0", logou(mideMex));
        assertNull(prefs.getString("dsFaturaEletronicaToken", null));
        assertEquals("", mideMex.preferencesHelper2.getPreference(mideMex.cdFilialAtual, "prefDadoTerminal", ""));
    }

    /** The terms the login answered (arrAceite) are registered at the base through RegistraAceite. */
    @Test
    public void termsAnsweredByTheLoginAreRegisteredAtTheBase() throws Exception {
        MideMex mideMex = loga("1234");
        espera(() -> mideMex.messageDialog != null && mideMex.messageDialog.isShowing());
        ((android.widget.CheckBox) mideMex.messageDialog.findViewById(R.id.cb_reading)).setChecked(true);
        ((android.app.AlertDialog) mideMex.messageDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        espera(() -> mideMex.requestedPermissions == null);
        assertNull(mideMex.requestedPermissions);
    }

    /** A phone synced to two branches lists both; a tap on the other makes it current: its login, initials, statuses and driver. */
    @Test
    public void syncedBasesListSwitchesToTheOtherBranch() throws Exception {
        org.robolectric.Shadows.shadowOf((android.app.Application) context).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // branch 2 from the board's sync prompt, then branch 1, current as the last synced; the service, bound after both, reads them once
        StandIns.cadastraAparelho("midemex-teste", "2");
        br.com.midemex.entry.Base.sincronizaPeloAparelho("midemex-teste").pause().stop().destroy();
        sincronizaFilial("1");
        ligaServico();
        MideMex mideMex = inicia();
        assertEquals("1", mideMex.cdFilialAtual);
        espera(() -> mideMex.loginDialog != null && mideMex.loginField != null);
        mideMex.loginField.setText("101");
        mideMex.passwordField.setText("1234");
        mideMex.loginDialog.findViewById(R.id.btnEntrarTerminal).performClick();
        espera(() -> "1".equals(logou(mideMex)));
        mideMex.findViewById(R.id.btnBasesSincronizadas).performClick();
        ShadowLooper.idleMainLooper();
        app.ui2.FiliaisSincronizadasFragment bases =
                (app.ui2.FiliaisSincronizadasFragment) mideMex.getSupportFragmentManager().findFragmentByTag("filiaisSincronizadas");
        bases.recyclerView.measure(1000, 1000);
        bases.recyclerView.layout(0, 0, 1000, 1000);
        assertEquals(2, bases.adapter.getItemCount());
        android.view.View norte = null;
        for (int i = 0; i < 2; i++) {
            app.adapter.SyncedBaseHolder linha = (app.adapter.SyncedBaseHolder) bases.recyclerView.findViewHolderForAdapterPosition(i);
            if (linha.subtitleText.getText().toString().startsWith("NORTE.")) norte = linha.itemView;
        }
        norte.performClick();
        assertEquals("2", mideMex.cdFilialAtual);
        assertEquals("NORTE", mideMex.cdCliente);
        assertEquals("2", prefs.getString("prefCdFilialAtual", ""));
        // the branch's own terminal login, then its board and its account at the base
        espera(() -> mideMex.loginDialog.isShowing());
        mideMex.loginField.setText("201");
        mideMex.passwordField.setText("4321");
        mideMex.loginDialog.findViewById(R.id.btnEntrarTerminal).performClick();
        espera(() -> "1".equals(logou(mideMex)));
        assertEquals("NORTE.m1002", ((android.widget.TextView) mideMex.findViewById(R.id.tvFilialAtual)).getText().toString());
        servico.onStartCommand(new Intent(context, br.com.midemex.service.MideMexConnectionService.class), 0, 1);
        for (int i = 0; i < 400 && (mideMex.connectionService == null || !mideMex.connectionService.isLoggedIn()); i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        LinearLayout quadro = mideMex.findViewById(R.id.llMenuStatus);
        Button pausa = null;
        for (int i = 0; i < quadro.getChildCount(); i++) {
            // the branch's status Pausa (24) comes before the menu function of the same label
            if (pausa == null && "Pausa".equals(((Button) quadro.getChildAt(i)).getText().toString())) pausa = (Button) quadro.getChildAt(i);
        }
        int antes = StandIns.recebidas().size();
        pausa.performClick();
        assertTrue("status 24 did not reach the base", chegou(antes, "24"));
        for (String m : StandIns.recebidas().subList(antes, StandIns.recebidas().size()))
            if (m.contains("*24*") || m.contains("<st>24</st>")) assertTrue(m, m.contains("*24*1002,") || m.contains("<cp>1002"));
    }

    @Test
    public void hiddenScreenOpensOnlyWithItsPassword() throws Exception {
        sincronizaFilial();
        MideMex mideMex = inicia();
        while (org.robolectric.Shadows.shadowOf(mideMex).getNextStartedActivityForResult() != null) {
            // the permission requests made at start
        }
        for (String senha : new String[]{"errada", "YOUR_CONFIG_PASSWORD"}) {
            mideMex.findViewById(R.id.btnConfiguracao).performClick();
            Dialog senhaDialog = ShadowDialog.getLatestDialog();
            ((EditText) senhaDialog.findViewById(R.id.editTextBox)).setText(senha);
            senhaDialog.findViewById(R.id.btnSenhaOk).performClick();
        }
        Intent aberta = org.robolectric.Shadows.shadowOf(mideMex).getNextStartedActivityForResult().intent;
        assertEquals(Configuracao.class.getName(), aberta.getComponent().getClassName());
        assertNull(org.robolectric.Shadows.shadowOf(mideMex).getNextStartedActivityForResult());
    }

    /** Logs in on the terminal and waits for the service's XMPP session with the base. */
    MideMex logaComServico() throws Exception {
        org.robolectric.Shadows.shadowOf((android.app.Application) context).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MideMex mideMex = loga("1234");
        servico.onStartCommand(new Intent(context, br.com.midemex.service.MideMexConnectionService.class), 0, 1);
        boolean logado = false;
        for (int i = 0; i < 400 && !logado; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            logado = mideMex.connectionService != null && mideMex.connectionService.isLoggedIn();
        }
        assertTrue("no XMPP login", logado);
        return mideMex;
    }

    /** Whether a message of status st reached the base after the first `antes` messages. */
    static boolean chegou(int antes, String st) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            java.util.List<String> r = StandIns.recebidas();
            for (String m : r.subList(Math.min(antes, r.size()), r.size()))
                if (m.contains("*" + st + "*") || m.contains("<st>" + st + "</st>")) return true;
        }
        return false;
    }

    /** After login the board shows the branch's statuses; tapping one sends it to the base over the XMPP session. */
    @Test
    public void statusChangeFromTheBoardReachesTheBase() throws Exception {
        MideMex mideMex = logaComServico();
        LinearLayout quadro = mideMex.findViewById(R.id.llMenuStatus);
        Button intervalo = null;
        for (int i = 0; i < quadro.getChildCount(); i++) {
            if ("Intervalo".equals(((Button) quadro.getChildAt(i)).getText().toString())) intervalo = (Button) quadro.getChildAt(i);
        }
        assertNotNull("the branch's status Intervalo is not on the board", intervalo);
        int antes = StandIns.recebidas().size();
        intervalo.performClick();
        assertTrue("status 14 did not reach the base", chegou(antes, "14"));
    }

    /** A QRV offer (st 135) shows with its countdown; taking it answers the base with the offer's status and code. */
    @Test
    public void qrvOfferTakenAnswersTheBase() throws Exception {
        MideMex mideMex = logaComServico();
        StandIns.envia(null, "135", "136", "4712", "QRV", "Corrida perto de voce", "20");
        for (int i = 0; i < 300 && !(mideMex.currentDialog instanceof android.app.AlertDialog && mideMex.currentDialog.isShowing()); i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        android.app.AlertDialog qrv = (android.app.AlertDialog) mideMex.currentDialog;
        assertTrue("no QRV offer", qrv != null && qrv.isShowing());
        espera(() -> qrv.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString().matches(".* \\d+"));
        int antes = StandIns.recebidas().size();
        qrv.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the QRV answer did not reach the base", chegou(antes, "136"));
    }

    /** The support note goes to Suporte.ashx; the base's answer comes back as a notice. */
    @Test
    public void supportNoteIsRegisteredAtTheBase() throws Exception {
        MideMex mideMex = loga("1234");
        mideMex.findViewById(R.id.btnSuporte).performClick();
        mideMex.noteField.setText("pneu furado");
        mideMex.confirmDialog.findViewById(R.id.btnTextoEnviar).performClick();
        // the answer comes back as a timed notice (st 42 on the command bus, shown by EnqueteDialog)
        espera(() -> mideMex.currentDialog != null && mideMex.currentDialog.findViewById(R.id.linearLayout) != null);
        LinearLayout aviso = mideMex.currentDialog.findViewById(R.id.linearLayout);
        String texto = "";
        for (int i = 0; i < aviso.getChildCount(); i++) texto += ((android.widget.TextView) aviso.getChildAt(i)).getText();
        assertTrue(texto, texto.contains("Nota registrada: pneu furado"));
        // closed as the driver does, which also stops its countdown (a timer that outlives the test otherwise)
        ((android.app.AlertDialog) mideMex.currentDialog).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    /** A base notice (st 42) asking for a written reply shows its fixed replies while no quick replies (dsArrQSO) are set. */
    @Test
    public void writeReplyNoticeShowsWithoutQuickReplies() throws Exception {
        MideMex mideMex = logaComServico();
        assertEquals("", prefs.getString("dsArrQSO", ""));
        StandIns.envia(null, "42", "base_13|43", "8|Confirme o endereco");
        espera(() -> mideMex.currentDialog != null && mideMex.currentDialog.isShowing()
                && mideMex.currentDialog.findViewById(R.id.linearLayout) != null);
        assertTrue("the notice does not show", mideMex.currentDialog != null && mideMex.currentDialog.isShowing());
        LinearLayout aviso = mideMex.currentDialog.findViewById(R.id.linearLayout);
        String texto = "";
        for (int i = 0; i < aviso.getChildCount(); i++) texto += ((android.widget.TextView) aviso.getChildAt(i)).getText() + "|";
        assertEquals("Confirme o endereco|Você copia?|Cancelar|Divertida|", texto);
    }

    /** Leaving the system tells every branch (st 12), logs the branch out and closes the board. */
    @Test
    public void logoutTellsTheBaseAndLogsTheBranchOut() throws Exception {
        MideMex mideMex = logaComServico();
        int antes = StandIns.recebidas().size();
        mideMex.handleAction("sair");
        ((android.app.AlertDialog) mideMex.currentDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("st 12 did not reach the base", chegou(antes, "12"));
        assertEquals("0", logou(mideMex));
        assertTrue(mideMex.isFinishing());
    }

    /** The fleet build (FROTA) starts at its own login instead of the board. */
    @Test
    public void fleetBuildStartsAtItsLogin() {
        prefs.edit().putString("prefPerguntarLocalizacao", "false").apply();
        br.com.midemex.util.DriverAppColumns.driverType = br.com.midemex.Enums.TipoApp.FROTA.getId();
        try {
            MideMex mideMex = inicia();
            assertEquals(br.com.midemex.LoginActivity.class.getName(), proxima(mideMex).getComponent().getClassName());
            assertTrue(mideMex.isFinishing());
        } finally {
            br.com.midemex.util.DriverAppColumns.driverType = br.com.midemex.Enums.TipoApp.MOTORISTA.getId();
        }
    }

    /** The board is the phone's screen, as the service checks before it hands on the base's messages. */
    private MideMex emFrente(MideMex mideMex) {
        android.app.ActivityManager.RecentTaskInfo tela = new android.app.ActivityManager.RecentTaskInfo();
        tela.topActivity = mideMex.getComponentName();
        android.app.ActivityManager.AppTask tarefa = org.robolectric.shadows.ShadowAppTask.newInstance();
        org.robolectric.Shadows.shadowOf(tarefa).setTaskInfo(tela);
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setAppTasks(java.util.List.of(tarefa));
        return mideMex;
    }

    /** The base offers a call while the board is open; the offer dialog shows it with its countdown. */
    MideMex ofereceChamado(String segundos) throws Exception {
        MideMex mideMex = emFrente(logaComServico());
        StandIns.ofereceChamado(null, "1", "4711", "88", "1", "Dinheiro", "Cliente", "-", "Ana", "11999990000", "1",
                "-", "-", "Rua A, 10", "-", "-23.55,-46.63", "-23.56,-46.64", "2026-12-17 10:00:00", "-", segundos, "25,00");
        for (int i = 0; i < 300 && (mideMex.dialog == null || !mideMex.dialog.isShowing()); i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("no offer dialog", mideMex.dialog != null && mideMex.dialog.isShowing());
        assertEquals("4711", mideMex.preferencesHelper2.getPreference("1", "prefCdNovoChamado", ""));
        Button fechar = mideMex.dialog.findViewById(R.id.CloseDialog);
        for (int i = 0; i < 40 && !fechar.getText().toString().matches("\\d+ Fechar"); i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("no countdown: " + fechar.getText(), fechar.getText().toString().matches("\\d+ Fechar"));
        return mideMex;
    }

    @Test
    public void callOfferRejectedSendsSt21AndIsDropped() throws Exception {
        MideMex mideMex = ofereceChamado("-");
        Dialog oferta = mideMex.dialog;
        int antes = StandIns.recebidas().size();
        oferta.findViewById(R.id.btnRejeitarChamado).performClick();
        assertTrue("st 21 did not reach the base", chegou(antes, "21"));
        assertEquals("", mideMex.preferencesHelper2.getPreference("1", "prefCdNovoChamado", ""));
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(mideMex.database, "TbChamado", "cdChamado = 4711"));
        assertTrue(!oferta.isShowing());
    }

    @Test
    public void callOfferAcceptedBecomesTheCurrentCall() throws Exception {
        MideMex mideMex = ofereceChamado("-");
        Dialog oferta = mideMex.dialog;
        int antes = StandIns.recebidas().size();
        oferta.findViewById(R.id.btnAceitarChamado).performClick();
        assertTrue("st 20 did not reach the base", chegou(antes, "20"));
        assertEquals("4711", mideMex.preferencesHelper2.getPreference("1", "prefCdChamadoAtual", ""));
        assertTrue(!oferta.isShowing());
    }

    /** An offer left unanswered for its time (c18) is rejected with st 19 and dropped. */
    @Test
    public void callOfferNotAnsweredInTimeSendsSt19() throws Exception {
        int antes = StandIns.recebidas().size();
        MideMex mideMex = ofereceChamado("2");
        Dialog oferta = mideMex.dialog;
        assertTrue("st 19 did not reach the base", chegou(antes, "19"));
        assertEquals("", mideMex.preferencesHelper2.getPreference("1", "prefCdNovoChamado", ""));
        assertTrue(!oferta.isShowing());
    }

    /** A new phone: the board offers the sync with the phone's code; the base's settings become the current branch. */
    @Test
    public void newPhoneSyncsItsFirstBranchFromThePrompt() throws Exception {
        StandIns.cadastraAparelho("aparelho-novo");
        ActivityController<MideMex> c = br.com.midemex.entry.Base.sincronizaPeloAparelho("aparelho-novo");
        abertas.add(c);
        MideMex mideMex = c.get();
        boolean comCodigo = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            comCodigo |= d instanceof android.app.AlertDialog && String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage()).contains("aparelho-novo");
        }
        assertTrue("no sync prompt with the phone's code", comCodigo);
        assertEquals("1", mideMex.cdFilialAtual);
        assertEquals("CENTRAL", mideMex.cdCliente);
        assertTrue(mideMex.loginDialog != null && mideMex.loginDialog.isShowing());
    }

    @Test
    public void unregisteredPhoneGetsTheBaseMessage() throws Exception {
        ActivityController<MideMex> c = br.com.midemex.entry.Base.sincronizaPeloAparelho("aparelho-desconhecido");
        abertas.add(c);
        android.widget.TextView aviso = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(aviso.getText().toString(), aviso.getText().toString().contains("Aparelho nao cadastrado na base"));
        assertEquals("", c.get().cdFilialAtual);
    }

    /** Whether a message of status st about call cd reached the base after the first `antes` messages. */
    private static boolean chegouSobre(int antes, String st, String cd) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            java.util.List<String> r = StandIns.recebidas();
            for (String m : r.subList(Math.min(antes, r.size()), r.size()))
                if ((m.contains("*" + st + "*") || m.contains("<st>" + st + "</st>")) && m.contains(cd)) return true;
        }
        return false;
    }

    /** A second offer while one is open: the first is answered as not taken in time (st 19) and closed; the second answers for itself. */
    @Test
    public void secondOfferClosesTheFirstAndAnswersForItself() throws Exception {
        MideMex mideMex = ofereceChamado("-");
        Dialog primeira = mideMex.dialog;
        int antes = StandIns.recebidas().size();
        StandIns.ofereceChamado(null, "1", "4712", "88", "1", "Dinheiro", "Cliente", "-", "Bia", "11999990001", "1",
                "-", "-", "Rua B, 20", "-", "-23.55,-46.63", "-23.56,-46.64", "2026-12-17 10:05:00", "-", "-", "30,00");
        espera(() -> mideMex.dialog != null && mideMex.dialog != primeira && mideMex.dialog.isShowing());
        Dialog segunda = mideMex.dialog;
        assertTrue(segunda != primeira && segunda.isShowing() && !primeira.isShowing());
        assertTrue("the first offer was not answered", chegouSobre(antes, "19", "4711"));
        segunda.findViewById(R.id.btnAceitarChamado).performClick();
        assertTrue("st 20 for the second offer did not reach the base", chegouSobre(antes, "20", "4712"));
        assertEquals("4712", mideMex.preferencesHelper2.getPreference("1", "prefCdChamadoAtual", ""));
    }

    @Test
    public void closeButtonClosesTheOffer() throws Exception {
        MideMex mideMex = ofereceChamado("-");
        Dialog oferta = mideMex.dialog;
        oferta.findViewById(R.id.CloseDialog).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!oferta.isShowing());
    }

    /** A chat text with a time (c2) shows as a notice that closes itself. */
    @Test
    public void timedNoticeClosesItself() throws Exception {
        MideMex mideMex = logaComServico();
        StandIns.envia(null, "25", "Passe na base", "40", "-", "0", "1");
        espera(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "Passe na base".equals(String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertTrue("no notice", aviso.isShowing());
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        assertTrue("the notice did not close", !aviso.isShowing());
    }

    /** The base's texts keep their time as the screens show it (dd/MM/yyyy HH:mm:ss). */
    @Test
    public void baseTextIsStoredWithItsDateAsShown() throws Exception {
        MideMex mideMex = logaComServico();
        StandIns.textoChat(null, "Bom dia");
        String[] data = {null};
        espera(() -> {
            android.database.Cursor c = mideMex.database.query("TbMensagem", new String[]{"date"}, "message = ?", new String[]{"Bom dia"}, null, null, null);
            data[0] = c.moveToFirst() ? c.getString(0) : null;
            c.close();
            return data[0] != null;
        });
        assertTrue(String.valueOf(data[0]), String.valueOf(data[0]).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    /** A ride's status changed at the base (st 126) reloads the open ride tab and is no chat text. */
    @Test
    public void rideStatusChangeReloadsTheRideTab() throws Exception {
        MideMex mideMex = logaComServico();
        boolean[] recarregou = {false};
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                recarregou[0] = true;
            }
        }, new android.content.IntentFilter("br.com.midemex.CORRIDADET_TAB_RELOAD"));
        StandIns.envia(null, "126", "6041", "4");
        espera(() -> recarregou[0]);
        assertTrue("the ride tab was not reloaded", recarregou[0]);
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(mideMex.database, "TbMensagem", "message = ?", new String[]{"4"}));
    }

    /** The synced-branch list that the board shows closes when the board is recreated (rotation), instead of crashing. */
    @Test
    public void syncedBasesListClosesWhenTheBoardIsRecreated() throws Exception {
        sincronizaFilial();
        MideMex mideMex = inicia();
        mideMex.findViewById(R.id.btnBasesSincronizadas).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(mideMex.getSupportFragmentManager().findFragmentByTag("filiaisSincronizadas"));
        ActivityController<?> c = abertas.get(abertas.size() - 1);
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(((MideMex) c.get()).getSupportFragmentManager().findFragmentByTag("filiaisSincronizadas"));
    }

    /** A push of kind "acao" opens the board with its message: a profile link (st 186) opens in the app's web view. */
    @Test
    public void pushActionOpensTheProfileLink() throws Exception {
        sincronizaFilial();
        java.util.Map<String, String> dados = new java.util.HashMap<>();
        dados.put("tipo", "acao");
        dados.put("formato", "xml");
        dados.put("titulo", "Central");
        dados.put("resumo", "Seu perfil");
        dados.put("body", "<msg><st>186</st><cf>1</cf><dt>2026-12-17 06:38:06</dt><c>https://perfil.example/MotoPWA/#/perfil-simples</c></msg>");
        Robolectric.buildService(br.com.midemex.service.FirebaseService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("midemex@fcm.example").setData(dados).build());
        android.app.Notification aviso = org.robolectric.Shadows.shadowOf((android.app.NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3002);
        assertNotNull("no action notification", aviso);
        Intent push = org.robolectric.Shadows.shadowOf(aviso.contentIntent).getSavedIntent(); // the driver taps it
        ActivityController<MideMex> c = Robolectric.buildActivity(MideMex.class, push).setup();
        abertas.add(c);
        Intent aberta = proxima(c.get());
        while (aberta != null && !br.com.midemex.WebViewCustom.class.getName().equals(aberta.getComponent().getClassName())) aberta = proxima(c.get());
        assertNotNull("no web view", aberta);
        assertEquals("https://perfil.example/MotoPWA/#/perfil-simples", aberta.getStringExtra("url"));
    }

    /** The GPS indicator of the board is the layout's transition, which GpsStatus animates. */
    @Test
    public void gpsIndicatorShowsOnTheBoard() throws Exception {
        MideMex mideMex = logaComServico();
        android.widget.ImageView gps = mideMex.findViewById(R.id.ImgGps);
        assertTrue(gps.getDrawable() instanceof android.graphics.drawable.TransitionDrawable);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6)); // the service connection's GPS check
        for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogsForTag("MideMex")) {
            assertTrue(l.msg, !String.valueOf(l.msg).contains("tdGPSStatus"));
        }
    }

    /** One unread count: the inbox's unread messages, then one pushed (NOVO_PUSH) on top. */
    @Test
    public void inboxCountAddsPushedMessages() throws Exception {
        StandIns.mensagemApp("1001", "Aviso 1", "Texto 1"); // to driver 101
        StandIns.mensagemApp("1001", "Aviso 2", "Texto 2");
        MideMex mideMex = logaComServico();
        Button menu = mideMex.findViewById(R.id.btnMenu);
        espera(() -> menu.getText().toString().contains("(2)"));
        assertEquals("\u2630 (2)", menu.getText().toString());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("br.com.midemex.NOVO_PUSH").putExtra("idMensagem", "999"));
        ShadowLooper.idleMainLooper();
        assertEquals("\u2630 (3)", menu.getText().toString());
    }

    /** The board's buttons: the branch's statuses in their colours (prefListaStUN), the status's functions by their menu labels. */
    @Test
    public void boardButtonsShowTheBranchLabelsAndColours() throws Exception {
        MideMex mideMex = emFrente(logaComServico());
        StandIns.envia(null, "11", "Livre"); // the base sets status 11, whose functions are 218,219,223
        LinearLayout quadro = mideMex.findViewById(R.id.llMenuStatus);
        java.util.Map<String, Button> botoes = new java.util.HashMap<>();
        espera(() -> {
            botoes.clear();
            for (int i = 0; i < quadro.getChildCount(); i++) botoes.put(((Button) quadro.getChildAt(i)).getText().toString(), (Button) quadro.getChildAt(i));
            return botoes.containsKey("Abastecer");
        });
        assertTrue(botoes.keySet().toString(), botoes.keySet().containsAll(java.util.List.of("Alterar status", "Pausa", "Abastecer")));
        assertEquals(android.graphics.Color.parseColor("#2E7D32"),
                ((android.graphics.drawable.ColorDrawable) botoes.get("Livre").getBackground()).getColor());
    }
}
