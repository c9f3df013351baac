/*
 * Checks the account screens outside the login with Brazilian Portuguese resources, so the texts
 * compared are the pt-BR ones. Each test opens one screen through abre, presses its button, and
 * then reads the toast, isFinishing, and the next activity through Base.proxima. tearDown takes
 * down every controller the test opened.
 */
package br.com.midemex.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import br.com.midemex.ConfirmarEmailActivity;
import br.com.midemex.EsqueciSenhaActivity;
import br.com.midemex.LoginActivity;
import br.com.midemex.R;
import br.com.midemex.SobreAppActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Account screens outside the login itself: e-mail confirmation, forgotten password, about. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ContaTest {
    /**
     * Fresh for each test instance, so it lists only the screens the current test opened.
     */
    private final List<ActivityController<?>> abertas = new ArrayList<>();

    @Before
    public void setUp() {
        StandIns.start();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy, in that order, after setup's resume.
        for (ActivityController<?> c : abertas) c.pause().stop().destroy();
    }

    private <T extends Activity> T abre(Class<T> classe, Intent intent) {
        // setup takes the activity through to resumed and visible before the test touches its
        // views.
        ActivityController<T> c = Robolectric.buildActivity(classe, intent).setup();
        abertas.add(c);
        return c.get();
    }

    /** Resending the confirmation asks the base, shows its message and goes back to the login. */
    @Test
    public void reenviarConfirmacaoVoltaAoLogin() throws Exception {
        // The e-mail extra appears again in the toast text that is expected.
        ConfirmarEmailActivity a = abre(ConfirmarEmailActivity.class,
                new Intent().putExtra("email", "motorista@teste.example"));
        // The toast and the next activity are read only after the screen is finishing.
        a.findViewById(R.id.button_resend_email).performClick();
        Base.espera(a::isFinishing);
        assertEquals("Enviamos um e-mail para motorista@teste.example", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Base.proxima(a));
    }

    /** A known e-mail gets the new password and returns to the login. */
    @Test
    public void esqueciSenhaComEmailConhecidoVoltaAoLogin() throws Exception {
        // In this layout, the field with id senha takes the e-mail address.
        EsqueciSenhaActivity a = abre(EsqueciSenhaActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.senha)).setText("motorista@teste.example");
        // A known address makes the screen finish and open the login.
        a.findViewById(R.id.btn_enviar_senha).performClick();
        Base.espera(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), Base.proxima(a));
    }

    /** An unknown e-mail shows the base's message and stays on the screen. */
    @Test
    public void esqueciSenhaComEmailDesconhecidoMostraAMensagem() throws Exception {
        EsqueciSenhaActivity a = abre(EsqueciSenhaActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.senha)).setText("ninguem@teste.example");
        a.findViewById(R.id.btn_enviar_senha).performClick();
        // On a refusal the screen does not finish, so the test waits for a toast to appear
        // instead.
        Base.espera(() -> ShadowToast.getLatestToast() != null);
        assertEquals("E-mail nao cadastrado: ninguem@teste.example", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the user can correct the address.
        assertTrue(!a.isFinishing());
    }

    /** The about text comes from the base's app parameters. */
    @Test
    public void sobreMostraOTextoDaBase() throws Exception {
        SobreAppActivity a = abre(SobreAppActivity.class, new Intent());
        TextView texto = a.findViewById(R.id.textTxtSobreApp);
        // The text arrives from the base after the screen opens, so the test waits until it
        // contains "aplicativo".
        Base.espera(() -> texto.getText().toString().contains("aplicativo"));
        assertEquals("Central de Teste - aplicativo 113", texto.getText().toString());
    }
}
