package br.com.midemex.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import br.com.midemex.EmbarqueRapidoQrCode;
import br.com.midemex.LeitorQrCodeActivity;
import br.com.midemex.R;
import br.com.midemex.util.MideMexUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** Quick boarding: the driver's QR code from the base, and the QR reader's answer when the camera is refused. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** J47: the base's 9-digit boarding code of the synced driver fills the code boxes and the QR image. */
    @Test
    public void boardingCodeOfTheBaseIsShown() throws Exception {
        StandIns.cadastraAparelho("midemex-teste");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.start().get("http")
                + "/Mobile/handler/interacao/wsSistema.ashx").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write("action=ObterXMLSincronizacao&nrIMEI=midemex-teste".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        new MideMexUtils(context).ConfiguraSistemaByXML(b.toString("UTF-8"), st -> { });
        ActivityController<EmbarqueRapidoQrCode> tela = Robolectric.buildActivity(EmbarqueRapidoQrCode.class).setup();
        try {
            EmbarqueRapidoQrCode qr = tela.get();
            for (int i = 0; i < 100 && qr.codeViews.get(8).getText().length() == 0; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            StringBuilder codigo = new StringBuilder();
            for (TextView v : qr.codeViews) codigo.append(v.getText());
            assertTrue(codigo.toString(), codigo.toString().matches("1001\\d{5}"));
            assertTrue(qr.qrImage.getDrawable() != null);
        } finally {
            tela.pause().stop().destroy();
        }
    }

    /** J48 without a camera: a refused camera permission closes the reader with result 8002. */
    @Test
    public void refusedCameraClosesTheReaderWith8002() {
        ActivityController<LeitorQrCodeActivity> tela = Robolectric.buildActivity(LeitorQrCodeActivity.class).setup();
        LeitorQrCodeActivity leitor = tela.get();
        leitor.onRequestPermissionsResult(505, leitor.permissions, new int[]{-1});
        assertEquals(8002, Shadows.shadowOf(leitor).getResultCode());
        assertTrue(leitor.isFinishing());
        assertEquals(context.getString(R.string.permiss_o), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tela.pause().stop().destroy();
    }
}
