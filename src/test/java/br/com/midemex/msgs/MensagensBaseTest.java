/*
 * Runs the driver's messaging flows end to end. StandIns.start() runs before each test, and each
 * test logs in through logaComServico. It then sends a base message with StandIns.envia or
 * textoChat and reads what reached the base back from StandIns.recebidas. The connection service
 * works on real threads beside Robolectric's paused main looper, so every wait pairs a looper idle
 * with a real sleep and polls a condition until it holds or the rounds run out. Answers are found
 * by noting the size of recebidas before the action and scanning only the entries after it.
 * tearDown destroys the board and then waits up to about three seconds for the session to log out.
 */
package br.com.midemex.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import br.com.midemex.MideMex;
import br.com.midemex.R;
import br.com.midemex.service.MideMexConnectionService;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/** Messages between the driver and the base over the service's XMPP session: polls, chat, sent messages, inbox. */
@RunWith(RobolectricTestRunner.class)
public class MensagensBaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The board activity opened by logaComServico; null when a test fails before that.
     */
    private ActivityController<MideMex> tela;
    /**
     * Only the service instance is kept, not its controller, and it is bound through the shadow
     * application, so its lifecycle calls come from the test itself.
     */
    private MideMexConnectionService servico;

    @Before
    public void setUp() {
        StandIns.start();
    }

    @After
    public void tearDown() {
        if (tela != null) tela.pause().stop().destroy();
        if (servico != null) {
            // No controller is kept for the service, so onDestroy is called on the instance
            // directly.
            servico.onDestroy();
            // the session closes on a thread of its own: the next test's login must not meet it
            for (int i = 0; i < 60 && servico.isUserLoggedIn(); i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static void espera(BooleanSupplier pronto) throws InterruptedException {
        // Each round advances the main looper 100 ms of virtual time and sleeps 50 ms of real
        // time, for at most 150 rounds (about 7.5 s real, 15 s virtual). It returns silently on
        // timeout, so callers assert the condition again afterwards.
        for (int i = 0; i < 150 && !pronto.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Syncs branch 1 from the board's sync prompt, logs the terminal in and waits for the XMPP session. */
    private MideMex logaComServico() throws Exception {
        // Registers the device name with StandIns, then syncs branch 1 through the board's prompt;
        // the sync activity that sincronizaPeloAparelho returns is torn down at once.
        StandIns.cadastraAparelho("midemex-teste");
        br.com.midemex.entry.Base.sincronizaPeloAparelho("midemex-teste").pause().stop().destroy();
        // Both location permissions are granted before the board is built, so its setup runs with
        // them already held.
        Shadows.shadowOf((android.app.Application) context).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        servico = Robolectric.buildService(MideMexConnectionService.class).create().get();
        // Any bindService to this component now receives the built service's binder, so the board
        // and its dialogs connect to the same instance the test controls.
        Shadows.shadowOf((android.app.Application) context).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, MideMexConnectionService.class),
                servico.onBind(new Intent(context, MideMexConnectionService.class)));
        tela = Robolectric.buildActivity(MideMex.class).setup();
        MideMex mideMex = tela.get();
        ShadowLooper.idleMainLooper();
        // The login dialog appears some time after setup, so its fields are touched only once both
        // the dialog and the login field exist.
        espera(() -> mideMex.loginDialog != null && mideMex.loginField != null);
        mideMex.loginField.setText("101");
        mideMex.passwordField.setText("1234");
        mideMex.rememberCheckBox.setChecked(false);
        mideMex.loginDialog.findViewById(R.id.btnEntrarTerminal).performClick();
        // onStartCommand is delivered by hand after the login click. The wait below then polls the
        // board's connection until isLoggedIn reports true, counting a RemoteException as not yet.
        servico.onStartCommand(new Intent(context, MideMexConnectionService.class), 0, 1);
        espera(() -> {
            try {
                return mideMex.connectionService != null && mideMex.connectionService.isLoggedIn();
            } catch (android.os.RemoteException e) {
                return false;
            }
        });
        assertTrue("no XMPP login", mideMex.connectionService != null && mideMex.connectionService.isLoggedIn());
        return mideMex;
    }

    /** The first message that reached the base after the first `antes`, of status st and holding the text; null if none. */
    private static String chegou(int antes, String st, String texto) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time and 50 ms sleep. Each round rescans from index
        // antes, clamped to the list size, for a message with the status as *st* or <st>st</st>
        // that also holds the text. For example, with antes 5 and seven entries, only entries 5
        // and 6 are checked.
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            List<String> r = StandIns.recebidas();
            for (String m : r.subList(Math.min(antes, r.size()), r.size()))
                if ((m.contains("*" + st + "*") || m.contains("<st>" + st + "</st>")) && m.contains(texto)) return m;
        }
        return null;
    }

    /**
     * A base question shows as the board's currentDialog being a showing AlertDialog; the test
     * fails if that never happens within the wait.
     */
    private AlertDialog pergunta(MideMex mideMex) throws InterruptedException {
        espera(() -> mideMex.currentDialog instanceof AlertDialog && mideMex.currentDialog.isShowing());
        assertTrue("the base's question does not show", mideMex.currentDialog instanceof AlertDialog && mideMex.currentDialog.isShowing());
        return (AlertDialog) mideMex.currentDialog;
    }

    /** A yes/no poll from the base (st 42) shows; answering yes returns the poll's code and the chosen field. */
    @Test
    public void pollFromTheBaseIsAnsweredToTheBase() throws Exception {
        MideMex mideMex = logaComServico();
        // The poll is sent with code 77 and answer status 44; answering yes must send a status 44
        // message holding 2;1 and the code 77.
        StandIns.envia(null, "42", "77|44", "1|Pesquisa da central", "6|Vai trabalhar amanha?");
        AlertDialog enquete = pergunta(mideMex);
        // The count is taken just before the click, so chegou ignores earlier messages that
        // already mention 44.
        int antes = StandIns.recebidas().size();
        enquete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String resposta = chegou(antes, "44", "2;1");
        assertNotNull("the answer did not reach the base", resposta);
        assertTrue(resposta, resposta.contains("77"));
        assertTrue(!enquete.isShowing());
    }

    /** A poll's text box left empty adds no answer: the button's answer goes alone. */
    @Test
    public void emptyTextBoxOfAPollIsNotAnswered() throws Exception {
        MideMex mideMex = logaComServico();
        // The text box line is left empty and the button labelled Enviar is pressed, so the answer
        // must hold only the button's entry, *3;1*, with nothing added for the box.
        StandIns.envia(null, "42", "79|44", "1|Pesquisa da central", "5|Comentario", "2|Enviar");
        AlertDialog enquete = pergunta(mideMex);
        int antes = StandIns.recebidas().size();
        botao(enquete, "Enviar").performClick();
        String resposta = chegou(antes, "44", "79");
        assertNotNull("the answer did not reach the base", resposta);
        assertTrue(resposta, resposta.contains("*3;1*"));
    }

    /** A poll's phone field (11) has the country picker beside the number: the answer is the country's code and the number's digits. */
    @Test
    public void phoneFieldOfAPollAnswersWithThePickersCountryCode() throws Exception {
        MideMex mideMex = logaComServico();
        StandIns.envia(null, "42", "80|44", "1|Pesquisa da central", "11|Telefone do passageiro", "2|Enviar");
        AlertDialog enquete = pergunta(mideMex);
        // The picker is looked up at id 100000 + 2 and the number box at id 2; the picker starts
        // on the default locale's country.
        com.hbb20.CountryCodePicker picker = enquete.findViewById(100000 + 2);
        assertEquals(java.util.Locale.getDefault().getCountry(), picker.getSelectedCountryNameCode());
        ((EditText) enquete.findViewById(2)).setText("41999998888");
        int antes = StandIns.recebidas().size();
        botao(enquete, "Enviar").performClick();
        String resposta = chegou(antes, "44", "80");
        assertNotNull("the answer did not reach the base", resposta);
        // The expected entry joins the picker's dialing code, a space and the typed digits;
        // reading the code from the picker keeps the check valid under any default locale.
        assertTrue(resposta, resposta.contains("*3;1|2;" + picker.getSelectedCountryCode() + " 41999998888*"));
    }

    /**
     * Scans only the direct children of the dialog's linearLayout for a Button with exactly that
     * text. Throwing an AssertionError makes a missing button show as a test failure rather than a
     * null pointer.
     */
    private static android.widget.Button botao(AlertDialog dialogo, String texto) {
        android.widget.LinearLayout campos = (android.widget.LinearLayout) dialogo.findViewById(R.id.linearLayout);
        for (int i = 0; i < campos.getChildCount(); i++)
            if (campos.getChildAt(i) instanceof android.widget.Button && texto.equals(((android.widget.Button) campos.getChildAt(i)).getText().toString()))
                return (android.widget.Button) campos.getChildAt(i);
        throw new AssertionError("no button " + texto);
    }

    /** The drawer's chat with the base: the base's text (st 25) shows in it, and the driver's text goes to the base (st 24). */
    @Test
    public void chatWithTheBaseShowsItsTextAndSendsTheDrivers() throws Exception {
        MideMex mideMex = logaComServico();
        mideMex.findViewById(R.id.btnChat).performClick();
        espera(() -> mideMex.chatDialog != null && mideMex.chatDialog.connectionService != null && mideMex.chatDialog.messageInput != null);
        // The item count before the base writes is the baseline; the base's text must land at
        // exactly that index.
        int mensagens = mideMex.chatDialog.messageAdapter.getItemCount();
        StandIns.textoChat(null, "Tudo certo ai?");
        espera(() -> mideMex.chatDialog.messageAdapter.getItemCount() > mensagens);
        assertEquals("Tudo certo ai?", mideMex.chatDialog.messages.get(mensagens).getMensagem());

        int antes = StandIns.recebidas().size();
        mideMex.chatDialog.messageInput.setText("Tudo certo");
        mideMex.chatDialog.scrollDownButton.performClick(); // the send button (MessageActionClickListener 2)
        assertNotNull("the driver's text did not reach the base", chegou(antes, "24", "Tudo certo"));
        // The count grows by two: the base's text and the driver's own sent text.
        assertEquals(mensagens + 2, mideMex.chatDialog.messageAdapter.getItemCount());
    }

    /** A poll with a time limit counts down on its button and closes by itself when the time runs out. */
    @Test
    public void timedPollClosesWhenTheTimeRunsOut() throws Exception {
        MideMex mideMex = logaComServico();
        // The added third part, 2, is the only difference from the untimed poll code used above.
        StandIns.envia(null, "42", "78|44|2", "1|Responda rapido", "6|Vai trabalhar amanha?");
        AlertDialog enquete = pergunta(mideMex);
        // the countdown button comes first in the poll's fields
        android.widget.Button contagem = (android.widget.Button) ((android.widget.LinearLayout) enquete.findViewById(R.id.linearLayout)).getChildAt(0);
        // First waits until the button text holds a digit, which shows the countdown has started,
        // then waits until the dialog closes by itself.
        espera(() -> contagem.getText().toString().matches(".*\\d.*"));
        assertTrue(contagem.getText().toString(), contagem.getText().toString().matches(".*\\d.*"));
        espera(() -> !enquete.isShowing());
        assertTrue("the poll did not close", !enquete.isShowing());
    }

    /** A base message (st 42, base_12) answered from its popup opens the chat with the base; the reply (st 43) names message 12. */
    @Test
    public void baseMessageIsAnsweredInTheChat() throws Exception {
        MideMex mideMex = logaComServico();
        StandIns.envia(null, "42", "base_12|43|0|0|0", "7|Passe na base as 10h");
        // The popup's positive button opens the chat, where the base's text must appear as the
        // message being replied to.
        pergunta(mideMex).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera(() -> mideMex.chatDialog != null && mideMex.chatDialog.connectionService != null && mideMex.chatDialog.messageInput != null);
        assertTrue("no chat", mideMex.chatMode && mideMex.chatDialog.isAdded());
        int mensagens = mideMex.chatDialog.messageAdapter.getItemCount();
        assertTrue(mensagens >= 1);
        assertEquals("Passe na base as 10h", mideMex.chatDialog.replyMessageText.getText().toString());

        int antes = StandIns.recebidas().size();
        mideMex.chatDialog.messageInput.setText("Ok, estarei la");
        mideMex.chatDialog.scrollDownButton.performClick(); // the send button (MessageActionClickListener 2)
        String resposta = chegou(antes, "43", "Ok, estarei la");
        assertNotNull("the reply did not reach the base", resposta);
        assertTrue(resposta, resposta.contains("12"));
        // This time the count grows by one, only the driver's reply, because no base text arrives
        // during the chat.
        assertEquals(mensagens + 1, mideMex.chatDialog.messageAdapter.getItemCount());

        mideMex.closeChatDialog();
        ShadowLooper.idleMainLooper();
        // Closing the chat must clear both the chat flag and the chat type.
        assertTrue(!mideMex.chatMode && mideMex.chatType == null);
    }

    /** After login the menu counts the unread messages of the branch's inbox and of the app's own (113); reading one takes it off. */
    @Test
    public void unreadInboxMessagesShowOnTheMenuUntilRead() throws Exception {
        // Both unread messages exist before login, so the count is fetched after it; cd, the first
        // message's code, is used to open that message and check it was read.
        String cd = StandIns.mensagemApp("1001", "Aviso", "Reuniao amanha");
        StandIns.mensagemApp("113", "1001", "Novidade", "Nova versao do aplicativo");
        MideMex mideMex = logaComServico();
        android.widget.Button menu = mideMex.findViewById(R.id.btnMenu);
        espera(() -> menu.getText().toString().contains("(2)"));
        assertEquals("\u2630 (2)", menu.getText().toString());

        mideMex.findViewById(R.id.btnCaixaEntrada).performClick();
        // Recorded starts are popped until the inbox activity's intent appears, skipping others
        // started during login; null ends the loop and fails the assertion below.
        Intent caixa = Shadows.shadowOf(mideMex).getNextStartedActivity();
        while (caixa != null && !br.com.midemex.CaixaEntradaMensagemActivity.class.getName().equals(
                caixa.getComponent() == null ? "" : caixa.getComponent().getClassName())) {
            caixa = Shadows.shadowOf(mideMex).getNextStartedActivity();
        }
        assertNotNull("the inbox did not open", caixa);
        // idMensagem carries cd, so the inbox opens that message's dialog directly, which must
        // mark it read and lower the menu count to one.
        ActivityController<br.com.midemex.CaixaEntradaMensagemActivity> inbox =
                Robolectric.buildActivity(br.com.midemex.CaixaEntradaMensagemActivity.class, caixa.putExtra("idMensagem", cd)).setup();
        try {
            espera(() -> menu.getText().toString().contains("(1)"));
            assertTrue(inbox.get().estabelecimentoFragment.dialog.isShowing());
            assertEquals("\u2630 (1)", menu.getText().toString());
            assertTrue("not marked read at the base", lida(cd));
        } finally {
            // The inbox is torn down in finally, so a failed check does not leave it running.
            inbox.pause().stop().destroy();
        }
    }

    /** Whether the base has the inbox message as read (asked again until it is, or the time is up). */
    private static boolean lida(String cd) throws InterruptedException {
        // Asks for the base's inbox list up to 40 times. Each call fills an AtomicReference from
        // its callback, which is polled every 50 ms for up to 5 s.
        for (int i = 0; i < 40; i++) {
            java.util.concurrent.atomic.AtomicReference<List<?>> lista = new java.util.concurrent.atomic.AtomicReference<>();
            new br.com.midemex.service.WsAppMensagemService().listaCaixaEntrada(1, 1001, lista::set);
            for (int j = 0; j < 100 && lista.get() == null; j++) Thread.sleep(50);
            for (Object m : lista.get()) {
                br.com.midemex.model.CaixaEntradaAppMensagemItem item = (br.com.midemex.model.CaixaEntradaAppMensagemItem) m;
                // The item is matched by numeric code, so cd must parse as an int.
                if (item.getCdAppMensagem() == Integer.parseInt(cd) && item.isStLido()) return true;
            }
        }
        return false;
    }

    /** The drawer's "Enviar mensagem" sends the typed text to the base (st 24) with the current call. */
    @Test
    public void typedMessageReachesTheBase() throws Exception {
        MideMex mideMex = logaComServico();
        mideMex.findViewById(R.id.btnEnviarMensagem).performClick();
        android.app.Dialog envio = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // preferences becomes non-null once the dialog's service connection has arrived; sending
        // before that fails, as the last test shows.
        espera(() -> ((app.ui2.MessageDialog) envio).preferences != null);
        ((EditText) envio.findViewById(R.id.new_chamado_edittext)).setText("Pneu furado");
        int antes = StandIns.recebidas().size();
        envio.findViewById(R.id.chamado_teste).performClick();
        assertNotNull("the message did not reach the base", chegou(antes, "24", "Pneu furado"));
        // A successful send closes the dialog.
        assertTrue(!envio.isShowing());
    }

    /** "Enviar mensagem" tapped before the dialog's service connection arrives says the send failed and keeps the text. */
    @Test
    public void messageSentBeforeTheServiceIsBoundKeepsTheDialog() throws Exception {
        MideMex mideMex = logaComServico();
        mideMex.findViewById(R.id.btnEnviarMensagem).performClick();
        android.app.Dialog envio = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // This is checked right after the click, before any wait, so the dialog's service
        // connection has not arrived yet.
        assertTrue(((app.ui2.MessageDialog) envio).preferences == null);
        ((EditText) envio.findViewById(R.id.new_chamado_edittext)).setText("Pneu furado");
        envio.findViewById(R.id.chamado_teste).performClick();
        // The failure is reported by a toast, and the dialog stays open with the typed text.
        assertEquals(context.getString(R.string.mensagem_falha_envia_msg), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(envio.isShowing());
    }
}
