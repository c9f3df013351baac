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

    private static LgpdActivity termos(boolean toolbar, boolean botoes) {
        Intent it = new Intent(Intent.ACTION_MAIN).setClassName("br.com.midemex", LgpdActivity.class.getName());
        it.putExtra("stMostrarToolbar", toolbar);
        it.putExtra("stMostrarBotoes", botoes);
        ActivityController<LgpdActivity> c = Robolectric.buildActivity(LgpdActivity.class, it);
        return c.setup().get();
    }

    /** J02: the sign-up terms show the buttons; accepting returns 507 with stAceitouTermoDeuso. */
    @Test
    public void aceitarTermosDevolveAceite() {
        LgpdActivity a = termos(false, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutBotoes).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.appBar).getVisibility());

        a.findViewById(R.id.btVoltarPolitica).performClick();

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

        a.findViewById(R.id.btAceitarPolitica).performClick();
        ShadowLooper.idleMainLooper();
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
        assertEquals(View.GONE, a.findViewById(R.id.layoutBotoes).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
