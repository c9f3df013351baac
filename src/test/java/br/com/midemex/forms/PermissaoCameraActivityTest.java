/*
 * Robolectric tests of PermissaoCameraActivity check what Continue and Cancel hand back to the
 * caller, depending on whether CAMERA is held. If the permission is already granted, Continue
 * finishes at once with result 511 and stAceitou true. Without it, the activity first asks for
 * CAMERA under code 505 and answers only after the callback. Cancel goes through a confirmation
 * dialog held in requestHandler.
 */
package br.com.midemex.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import br.com.midemex.PermissaoCameraActivity;
import br.com.midemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissaoCameraActivityTest {

    /**
     * Builds and resumes a fresh activity. The controller is dropped, so no test destroys the
     * activity afterwards.
     */
    private PermissaoCameraActivity abre() {
        ActivityController<PermissaoCameraActivity> c = Robolectric.buildActivity(PermissaoCameraActivity.class).setup();
        return c.get();
    }

    @Test
    public void continuarComCameraLiberadaDevolveAceito() {
        // CAMERA is granted on the application before the activity is built, so Continue needs no
        // request and finishes immediately.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissaoCameraActivity activity = abre();
        activity.findViewById(R.id.btnContinuar).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(511, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("stAceitou", false));
    }

    @Test
    public void continuarSemPermissaoPedeCameraERecusaDevolveNaoAceito() {
        PermissaoCameraActivity activity = abre();
        activity.findViewById(R.id.btnContinuar).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        assertEquals(505, pedido.requestCode);
        assertEquals(Manifest.permission.CAMERA, pedido.requestedPermissions[0]);
        assertFalse(activity.isFinishing());

        // A denial on 505 is enough to set result 511. stAceitou is read with a default of true,
        // so only an explicit false passes.
        activity.onRequestPermissionsResult(505, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(511, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("stAceitou", true));
    }

    @Test
    public void cancelarPerguntaAntesDeDesistir() {
        PermissaoCameraActivity activity = abre();
        activity.findViewById(R.id.btnCancelar).performClick();
        AlertDialog dialogo = activity.requestHandler;
        assertTrue(dialogo.isShowing());

        // NEGATIVE dismisses the confirmation and keeps the screen. The looper is idled so a
        // posted finish would already have happened.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnCancelar).performClick();
        // A second Cancel shows the confirmation again, and its POSITIVE button finishes the
        // screen with stAceitou false.
        activity.requestHandler.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("stAceitou", true));
    }
}
