/*
 * Robolectric tests of LgpdActivity run it in its two modes, chosen by the stMostrarToolbar and
 * stMostrarBotoes extras. termos builds and resumes the activity with those flags. botao finds a
 * button by its visible text and returns null when it is absent or hidden, so the tests can check
 * both a click and a button's absence.
 */
package br.com.midemex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.midemex.LgpdActivity;
import br.com.midemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LgpdActivityTest {

    /**
     * The intent names the class by package and class name, with ACTION_MAIN, and carries both
     * booleans. setup() then runs the activity from create to resume.
     */
    private static LgpdActivity termos(boolean toolbar, boolean botoes) {
        Intent it = new Intent(Intent.ACTION_MAIN).setClassName("br.com.midemex", LgpdActivity.class.getName());
        it.putExtra("stMostrarToolbar", toolbar);
        it.putExtra("stMostrarBotoes", botoes);
        ActivityController<LgpdActivity> c = Robolectric.buildActivity(LgpdActivity.class, it);
        return c.setup().get();
    }

    /** The button the user reads under this label, if it shows. */
    private static View botao(LgpdActivity a, int texto) {
        java.util.ArrayList<View> achados = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(achados, a.getString(texto), View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is used. findViewsWithText matches case-insensitively on contained
        // text, so any view whose text includes the label can come first.
        return achados.isEmpty() || !achados.get(0).isShown() ? null : achados.get(0);
    }

    /** The sign-up terms show the buttons and no toolbar; "Aceitar" returns 507 with stAceitouTermoDeuso. */
    @Test
    public void aceitarTermosDevolveAceite() {
        LgpdActivity a = termos(false, true);
        // With stMostrarToolbar false the toolbar view exists but is hidden, so findViewById
        // returns it and isShown is false.
        assertFalse(a.findViewById(R.id.toolbar_component).isShown());

        botao(a, R.string.string_aceitar).performClick();

        ShadowActivity sa = Shadows.shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(507, sa.getResultCode());
        assertTrue(sa.getResultIntent().getBooleanExtra("stAceitouTermoDeuso", false));
    }

    /** Without the toolbar Back is ignored, and refusing asks for confirmation before leaving. */
    @Test
    public void semToolbarVoltarNaoSaiERecusarPedeConfirmacao() {
        LgpdActivity a = termos(false, true);
        a.onBackPressed();
        assertFalse(a.isFinishing());

        botao(a, R.string.recusar).performClick();
        ShadowLooper.idleMainLooper();
        // delegate holds the refusal confirmation. NEGATIVE closes it without leaving, and the
        // result stays RESULT_CANCELED, the activity's default when no result was set.
        AlertDialog dialogo = a.delegate;
        assertTrue(dialogo.isShowing());
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialogo.isShowing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(a).getResultCode());
    }

    /** Opened from the dashboard drawer: the toolbar shows, the buttons do not, Back closes it. */
    @Test
    public void doMenuMostraSoOTexto() {
        LgpdActivity a = termos(true, false);
        assertTrue(a.findViewById(R.id.toolbar_component).isShown());
        // botao returns null for a button that is missing or hidden, so comparing with null checks
        // that neither button shows in the drawer mode.
        assertEquals(null, botao(a, R.string.string_aceitar));
        assertEquals(null, botao(a, R.string.recusar));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
