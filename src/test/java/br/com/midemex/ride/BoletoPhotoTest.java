/*
 * Drives a ride whose base asked for the payment slip's photo, from acceptance through to upload.
 * Corrida logs in and accepts call 4711, and the navigation button's source list starts a camera
 * capture for result. A JPEG written to the chosen file is then handed back as RESULT_OK. The
 * checks read TbChamado in the app's database, first for the stored image and its size, then,
 * polling through Corrida.espera, for the upload flag.
 */
package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import app.ui2.RideDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The payment-slip photo goes to the phone's camera app, to a file the main screen keeps on the ride when it returns, and on to the base. */
@RunWith(RobolectricTestRunner.class)
public class BoletoPhotoTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    @Test
    public void slipPhotoOpensTheCameraOnAFileOfTheApp() throws Exception {
        String[] extra = new String[11];
        java.util.Arrays.fill(extra, "");
        // extra starts at c20, so index 10 is c30; the eleven entries cover c20 to c30 and all of
        // them except this one are empty.
        extra[30 - 20] = "1"; // the base asks for the payment slip's photo
        corrida.aceita(extra);
        RideDetailFragment aba = corrida.mostra();
        // the phone has its storage mounted and a camera app
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registering a resolver for ACTION_IMAGE_CAPTURE makes the capture intent resolvable
        // under Robolectric, so the app finds a camera app to start.
        Shadows.shadowOf(corrida.context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        aba.navigateButton.performClick();
        ListView fontes = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the dialog's list is the source picked here; the assertions below expect it to
        // lead to the camera.
        fontes.performItemClick(fontes.getAdapter().getView(0, null, fontes), 0, 0);
        ShadowActivity.IntentForResult captura = null;
        // Drains every activity started for result and keeps the last capture intent, so other
        // starts queued before or after it do not hide it.
        for (ShadowActivity.IntentForResult i; (i = Shadows.shadowOf(corrida.mideMex).getNextStartedActivityForResult()) != null; ) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.intent.getAction())) captura = i;
        }
        assertNotNull("no camera", captura);
        assertEquals(504, captura.requestCode);
        Uri saida = captura.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("br.com.midemex.provider", saida.getAuthority());
        // The fragment's path is set asynchronously, so the test waits until it equals the
        // activity's currentPhotoPath; the next check ties the provider URI to that same file by
        // name.
        assertTrue(Corrida.espera(() -> aba.photoPath != null && aba.photoPath.equals(corrida.mideMex.currentPhotoPath)));
        assertTrue(saida.getPath().endsWith(new java.io.File(aba.photoPath).getName()));
        // the camera app takes the photo and returns: the slip is kept on the ride with its size, and the service uploads it
        try (java.io.FileOutputStream f = new java.io.FileOutputStream(aba.photoPath)) {
            // An 80 by 40 bitmap, so the width and height stored on the ride can be checked as 80
            // and 40.
            android.graphics.Bitmap.createBitmap(80, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
        }
        // Hands the capture's result back to the activity as if the camera app returned with
        // RESULT_OK.
        Shadows.shadowOf(corrida.mideMex).receiveResult(captura.intent, android.app.Activity.RESULT_OK, null);
        android.database.sqlite.SQLiteDatabase db = br.com.midemex.data.DbConnector.getHelper(corrida.context).getReadableDatabase();
        assertEquals(1, android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from TbChamado where cdChamado = 4711 and bbBoleto is not null and nrBoletoWidth = 80 and nrBoletoHeight = 40", null));
        // The upload flag is polled rather than read once, because it is set only after the
        // service sends the image.
        assertTrue("the slip did not reach the base", Corrida.espera(() -> android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from TbChamado where cdChamado = 4711 and stBoletoImagemUpload = 1", null) == 1));
    }
}
