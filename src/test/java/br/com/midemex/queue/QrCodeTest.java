/*
 * Checks the quick-boarding code screen against the codes the base returns, and the QR reader's
 * reply when the camera permission is refused. sincroniza registers the device and syncs branch 1
 * before a boarding test opens its screen. abre builds the boarding screen and polls until the
 * ninth code box holds a digit or any toast appears. Every activity controller a test opens goes
 * into abertas, so tearDown can close them all.
 */
package br.com.midemex.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import br.com.midemex.EmbarqueRapidoQrCode;
import br.com.midemex.LeitorQrCodeActivity;
import br.com.midemex.R;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Quick boarding: the driver's QR code from the base, and the QR reader's answer when the camera is refused. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The base's 9-digit boarding code of the synced driver fills the code boxes and the QR image. */
    @Test
    public void boardingCodeOfTheBaseIsShown() throws Exception {
        sincroniza();
        EmbarqueRapidoQrCode qr = abre();
        StringBuilder codigo = new StringBuilder();
        // The nine boxes joined must read 1001 followed by five digits, with the synced person
        // code at the front.
        for (TextView v : qr.codeViews) codigo.append(v.getText());
        assertTrue(codigo.toString(), codigo.toString().matches("1001\\d{5}"));
        assertTrue(qr.qrImage.getDrawable() != null);
    }

    /** A driver the base does not know gets no code, only the error message. */
    @Test
    public void boardingCodeRefusedByTheBaseShowsTheError() throws Exception {
        sincroniza();
        SharedPreferencesHelper filial = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        // The synced person code is saved and replaced by 999, which the base does not know; the
        // finally block writes the saved value back.
        String cdPessoa = filial.getPreference("1", "prefCdPessoa", "");
        filial.setPreference("1", "prefCdPessoa", "int", "999");
        try {
            EmbarqueRapidoQrCode qr = abre();
            // With no code, the screen shows the generic error toast, and the first box holds no
            // single digit.
            assertEquals(context.getString(R.string.msg_ops_ocorreu_erro), ShadowToast.getTextOfLatestToast());
            assertTrue(!qr.codeViews.get(0).getText().toString().matches("\\d"));
        } finally {
            filial.setPreference("1", "prefCdPessoa", "int", cdPessoa);
        }
    }

    /**
     * Every controller a test opens is added here, so tearDown closes all of them even when an
     * assertion fails.
     */
    private final java.util.List<ActivityController<?>> abertas = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : abertas) c.pause().stop().destroy();
    }

    /** The quick-boarding screen, once its answer from the base came back. */
    private EmbarqueRapidoQrCode abre() throws InterruptedException {
        ActivityController<EmbarqueRapidoQrCode> tela = Robolectric.buildActivity(EmbarqueRapidoQrCode.class).setup();
        abertas.add(tela);
        EmbarqueRapidoQrCode qr = tela.get();
        // Stops at the first of three things: the last box (index 8) holding a single digit, any
        // toast, or 100 rounds of 100 ms looper time plus 50 ms sleep.
        for (int i = 0; i < 100 && !qr.codeViews.get(8).getText().toString().matches("\\d") && ShadowToast.getLatestToast() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return qr;
    }

    private void sincroniza() throws Exception {
        StandIns.cadastraAparelho("midemex-teste");
        br.com.midemex.entry.Base.sincronizaPeloAparelho("midemex-teste").pause().stop().destroy();
    }

    /** Without a camera: a refused camera permission closes the reader with result 8002. */
    @Test
    public void refusedCameraClosesTheReaderWith8002() {
        ActivityController<LeitorQrCodeActivity> tela = Robolectric.buildActivity(LeitorQrCodeActivity.class).setup();
        abertas.add(tela);
        LeitorQrCodeActivity leitor = tela.get();
        // Calls the permission callback directly with request code 505 and a single -1,
        // PackageManager.PERMISSION_DENIED; the reader must then set result 8002, finish and show
        // the permission toast.
        leitor.onRequestPermissionsResult(505, leitor.permissions, new int[]{-1});
        assertEquals(8002, Shadows.shadowOf(leitor).getResultCode());
        assertTrue(leitor.isFinishing());
        assertEquals(context.getString(R.string.permiss_o), ShadowToast.getTextOfLatestToast());
    }
}
