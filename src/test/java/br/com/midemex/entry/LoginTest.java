/*
 * Robolectric tests of LoginActivity cover the e-mail dialog, the Google sign-in result, and the
 * register path through the terms and permission screens. setUp calls StandIns.start and then
 * builds a fresh, resumed activity for each test, which tearDown winds down. The e-mail tests
 * share entraComEmail, which fills the dialog's two fields and waits for an outcome. Answers from
 * child screens are fed back with receiveResult, and the outcome is read from the shadow's started
 * intents, toasts and default shared preferences.
 */
package br.com.midemex.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.HabilitarPermissaoActivity;
import br.com.midemex.LgpdActivity;
import br.com.midemex.LoginActivity;
import br.com.midemex.R;
import br.com.midemex.RegistrarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The account login screen (e-mail, Google, register link). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ActivityController<LoginActivity> controller;
    /**
     * The tests read the login state from these default preferences: prefUsuarioLogado and
     * prefDadosLogin.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // StandIns.start runs before the activity is built in this same method, so it is already
        // in place when onCreate runs inside setup().
        StandIns.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Opens the e-mail dialog from textMensagemLogin and fills its content view by position. Child
     * 0 is taken as the e-mail field and child 1 as the password, so a change in their order
     * breaks every e-mail test.
     */
    private void entraComEmail(String email, String senha) throws Exception {
        LoginActivity a = controller.get();
        a.findViewById(R.id.textMensagemLogin).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout campos = (LinearLayout) shadowOf(dialogo).getView();
        ((EditText) campos.getChildAt(0)).setText(email);
        ((EditText) campos.getChildAt(1)).setText(senha);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition covers both outcomes: a login that succeeds finishes the activity, and one
        // that fails shows a toast. With an empty e-mail neither happens, so that test depends on
        // how long Base.espera keeps waiting.
        Base.espera(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /**
     * A good login finishes the screen and opens DashboardFrotaActivity. It stores
     * prefUsuarioLogado as the string "true" and keeps the login as XML in prefDadosLogin, with
     * the e-mail inside a DsLogin element.
     */
    @Test
    public void loginPorEmailGuardaOUsuarioEAbreOPainel() throws Exception {
        entraComEmail("motorista@teste.example", "1234");
        LoginActivity a = controller.get();
        assertTrue(a.isFinishing());
        assertEquals(DashboardFrotaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", prefs.getString("prefUsuarioLogado", ""));
        assertTrue(prefs.getString("prefDadosLogin", "").contains("<DsLogin>motorista@teste.example</DsLogin>"));
    }

    /** An empty e-mail keeps the dialog open, with the field's error. */
    @Test
    public void emailVazioMantemODialogo() throws Exception {
        entraComEmail("", "1234");
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        // The error is set on child 0, the e-mail field, and the dialog is still showing after its
        // positive button was clicked.
        assertNotNull(((EditText) ((LinearLayout) shadowOf(dialogo).getView()).getChildAt(0)).getError());
        assertFalse(controller.get().isFinishing());
    }

    /**
     * A wrong password shows the base's message as a toast. prefUsuarioLogado stays unset, which
     * reads as the empty default.
     */
    @Test
    public void senhaErradaMostraAMensagemDaBase() throws Exception {
        entraComEmail("motorista@teste.example", "errada");
        assertEquals("Usuario ou senha invalidos", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        assertEquals("", prefs.getString("prefUsuarioLogado", ""));
    }

    /** Google answers "not signed in" here: the wait closes and nobody is logged in. */
    @Test
    public void googleSemContaNaoEntra() {
        LoginActivity a = controller.get();
        a.findViewById(R.id.gmail_button_login).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(501, pedido.requestCode);
        // Request 501 answered with RESULT_CANCELED and null data must hide progressDialog and
        // keep the login screen open.
        shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.progressDialog.isShowing());
        assertFalse(a.isFinishing());
    }

    /** Register: the terms, once accepted, ask for the document permission; its answer opens the sign-up. */
    @Test
    public void cadastrarPassaPelosTermosEPelaPermissao() {
        LoginActivity a = controller.get();
        a.findViewById(R.id.btCadastrar).performClick();
        ShadowActivity.IntentForResult termos = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LgpdActivity.class.getName(), termos.intent.getComponent().getClassName());
        // Result code 507 with stAceitouTermoDeuso true counts as accepting the terms. The screen
        // then starts HabilitarPermissaoActivity with tipoPermissao "documento".
        shadowOf(a).receiveResult(termos.intent, 507, new Intent().putExtra("stAceitouTermoDeuso", true));

        ShadowActivity.IntentForResult permissao = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HabilitarPermissaoActivity.class.getName(), permissao.intent.getComponent().getClassName());
        assertEquals("documento", permissao.intent.getStringExtra("tipoPermissao"));
        // Permission answer 526 with stAceitou true is what leads to RegistrarActivity under
        // request 503.
        shadowOf(a).receiveResult(permissao.intent, 526, new Intent().putExtra("stAceitou", true));

        ShadowActivity.IntentForResult cadastro = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RegistrarActivity.class.getName(), cadastro.intent.getComponent().getClassName());
        assertEquals(503, cadastro.requestCode);
        // No other screen is queued after the sign-up, so each answer above started exactly one
        // child screen.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
