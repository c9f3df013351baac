/*
 * Robolectric tests drive HabilitarPermissaoActivity and PerguntarLocalizacaoActivity through
 * their buttons and permission callbacks. They check the request codes, result codes, extras and
 * preferences that come back. Every test stores its controller in one field, so tearDown can wind
 * down whichever screen that test built. Robolectric records a permission request but shows no
 * system prompt, so each answer is delivered by calling onRequestPermissionsResult directly,
 * reusing the code and permissions from the shadow's last request.
 */
package br.com.midemex.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import br.com.midemex.HabilitarPermissaoActivity;
import br.com.midemex.PerguntarLocalizacaoActivity;
import br.com.midemex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The explainer of one permission, opened for a result as XmlUtils.launchForResult opens it; the location prompt. */
@RunWith(RobolectricTestRunner.class)
public class HabilitarPermissaoTest {
    /**
     * Assigned by abre or directly by the location test. tearDown dereferences it, so a test that
     * never assigned it would throw there.
     */
    private ActivityController<? extends android.app.Activity> controller;

    /**
     * Passes the permission kind in the tipoPermissao extra and runs setup(), which takes the
     * activity through create, start and resume. It then records the controller so tearDown can
     * destroy the activity.
     */
    private HabilitarPermissaoActivity abre(String tipo) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), HabilitarPermissaoActivity.class).putExtra("tipoPermissao", tipo);
        ActivityController<HabilitarPermissaoActivity> c = Robolectric.buildActivity(HabilitarPermissaoActivity.class, it).setup();
        controller = c;
        return c.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * The phoneState kind titles the screen with permissao_identificacao_aparelho. Allow asks for
     * READ_PHONE_STATE under code 513, and a grant on 513 finishes the screen with result 514 and
     * stAceitou true.
     */
    @Test
    public void permitirPedeOEstadoDoTelefoneEDevolveOAceite() {
        HabilitarPermissaoActivity a = abre("phoneState");
        assertEquals(a.getString(R.string.permissao_identificacao_aparelho), ((TextView) a.findViewById(R.id.titleView)).getText().toString());
        a.findViewById(R.id.allowView).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(513, pedido.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, pedido.requestedPermissions[0]);

        // The grant goes back through the callback with the same code and the same
        // requested-permissions array, and a single GRANTED entry matches the single permission
        // asked.
        a.onRequestPermissionsResult(513, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(a.isFinishing());
        assertEquals(514, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("stAceitou", false));
    }

    /** The photos, media and files permission is asked with the storage request code and answers the caller. */
    @Test
    public void fotoMidiaArquivoPedeOArmazenamento() {
        HabilitarPermissaoActivity a = abre("fotoMidiaArquivo");
        a.findViewById(R.id.allowView).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(519, pedido.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, pedido.requestedPermissions[0]);
        a.onRequestPermissionsResult(519, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("stAceitou", false));
    }

    /** Continuar, location allowed, then the background-location answer (101): the app goes on. */
    @Test
    public void localizacaoPermitidaSegueParaOApp() {
        // The location prompt needs no extra. Its controller still goes into the shared field,
        // because tearDown uses that field.
        ActivityController<PerguntarLocalizacaoActivity> c = Robolectric.buildActivity(PerguntarLocalizacaoActivity.class).setup();
        controller = c;
        PerguntarLocalizacaoActivity a = c.get();
        a.findViewById(R.id.btnContinuar).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(529, pedido.requestCode);
        // The 529 answer carries two grants, so the prompt must ask for two permissions there.
        // After that answer its last request must be a new one under code 101.
        a.onRequestPermissionsResult(529, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        pedido = shadowOf(a).getLastRequestedPermission();
        assertEquals(101, pedido.requestCode);
        a.onRequestPermissionsResult(101, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(a.isFinishing());
        assertNotNull(shadowOf(a).getNextStartedActivity());
        // Only after both answers does the prompt store prefPerguntarLocalizacao as the string
        // "false" in the default preferences, then finish and start the next screen.
        assertEquals("false", android.preference.PreferenceManager.getDefaultSharedPreferences(a).getString("prefPerguntarLocalizacao", ""));
    }

    /** Back asks first: "stay" keeps the screen, "leave" answers not accepted. */
    @Test
    public void voltarPerguntaAntesDeRecusar() {
        HabilitarPermissaoActivity a = abre("notificacao");
        a.onBackPressed();
        // NEUTRAL is the button that stays. The main looper is idled so any work posted by the
        // click has run before isFinishing is checked.
        a.permissionDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // POSITIVE leaves with result 528. stAceitou is read with a default of true, so only an
        // extra that is present and false passes.
        a.permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals(528, shadowOf(a).getResultCode());
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("stAceitou", true));
    }
}
