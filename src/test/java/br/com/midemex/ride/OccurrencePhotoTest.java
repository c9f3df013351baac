/*
 * Drives a fleet stop's occurrence flow from end to end. The stop comes from Corrida.paradaFrota.
 * Its menu opens the base's reasons, and a reason and then a sub-reason are picked. The occurrence
 * row is then checked in the local database, and a photo is added through the camera path and
 * confirmed. Last, the finish dialog's confirm must send status 302 to the base. Each step whose
 * effect shows up later is checked through Corrida.espera, so each check comes after the action it
 * depends on.
 */
package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.widget.ListView;

import app.ui2.ChamadoDetailFragment;
import app.ui2.OcorrenciaDialogFragment;
import br.com.midemex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A stop's occurrence, with the base's reasons and sub-reasons, takes a proof photo by the camera app and goes to the base. */
@RunWith(RobolectricTestRunner.class)
public class OccurrencePhotoTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own Corrida.
     */
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    @Test
    public void occurrencePhotoIsKeptForTheStop() throws Exception {
        ChamadoDetailFragment parada = corrida.paradaFrota();
        // Marks external storage as mounted and registers a camera activity for
        // ACTION_IMAGE_CAPTURE with the CAMERA permission granted. Robolectric's package manager
        // resolves no activity for an intent unless one is added.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        Shadows.shadowOf(corrida.context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Shadows.shadowOf((android.app.Application) corrida.context).grantPermissions(android.Manifest.permission.CAMERA);

        parada.handleMenuAction(R.id.navFinalizar); // the occurrence item of the stop's menu
        assertTrue("no reasons from the base", Corrida.espera(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getAdapter() != null));
        ListView motivos = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Position 1 of the reason list must be "Nao entregue". The click below picks by that same
        // position, so the two indices must change together.
        assertEquals("Nao entregue", ((br.com.midemex.model.PessoaOcorrencia) motivos.getAdapter().getItem(1)).getDsMotivoOcorrencia());
        // performItemClick takes a view, a position and an id. Here the view is null, and the
        // position and id are both 1.
        motivos.performItemClick(null, 1, 1);
        // its sub-reasons follow; the chosen path is kept on the stop
        ListView submotivos = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picking the reason replaces the latest dialog with its sub-reason list, which has two
        // entries. Index 0 is chosen next.
        assertEquals(2, submotivos.getAdapter().getCount());
        assertEquals("Destinatario ausente", ((br.com.midemex.model.PessoaOcorrencia) submotivos.getAdapter().getItem(0)).getDsMotivoOcorrencia());
        submotivos.performItemClick(null, 0, 0);
        android.database.sqlite.SQLiteDatabase db = br.com.midemex.data.DbConnector.getHelper(corrida.context).getReadableDatabase();
        // Exactly one occurrence row for call 4711 must carry both reason levels, so a duplicate
        // insert also fails this check.
        assertTrue("no occurrence row", Corrida.espera(() -> android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from TbChamadoOcorrencia where cdChamado = 4711 and dsMotivoOcorrencia1 = 'Nao entregue'"
                        + " and dsMotivoOcorrencia2 = 'Destinatario ausente'", null) == 1));
        // The document dialog is looked up by tag in the stop's child fragment manager. Its view
        // must exist before its buttons can be clicked.
        assertTrue(Corrida.espera(() -> parada.getChildFragmentManager().findFragmentByTag("dialogChamadoOcorrenciaDocumento") != null
                && parada.getChildFragmentManager().findFragmentByTag("dialogChamadoOcorrenciaDocumento").getView() != null));
        OcorrenciaDialogFragment ocorrencia = (OcorrenciaDialogFragment) parada.getChildFragmentManager().findFragmentByTag("dialogChamadoOcorrenciaDocumento");
        ocorrencia.getView().findViewById(R.id.addPhotoBtn).performClick();
        // photoPath must be non-empty after the click. The test writes the image file at that path
        // itself.
        assertTrue("no camera", Corrida.espera(() -> !ocorrencia.photoPath.isEmpty()));
        // the camera app took the photo
        try (java.io.FileOutputStream f = new java.io.FileOutputStream(ocorrencia.photoPath)) {
            // Writes a real JPEG at photoPath: an 80x40 ARGB_8888 bitmap compressed at quality 90.
            android.graphics.Bitmap.createBitmap(80, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
        }
        // Delivers the result with RESULT_OK and no data intent. After it, documents must hold
        // exactly one entry.
        ocorrencia.onActivityResult(509, android.app.Activity.RESULT_OK, null);
        assertEquals(1, ocorrencia.documents.size());
        ocorrencia.getView().findViewById(R.id.confirmarBtn).performClick();
        // The document row is matched on the exact photoPath, bound as a query argument.
        assertTrue("the photo was not kept", Corrida.espera(() -> android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from TbChamadoOcorrenciaDocumento where cdChamado = 4711 and dsCaminhoArquivo = ?",
                new String[]{ocorrencia.photoPath}) == 1));
        // the stop's finish dialog: its total, then the occurrence with its reasons goes to the base (st 302)
        android.app.Dialog fim = ShadowDialog.getLatestDialog();
        // After the document is confirmed, the latest dialog must be a showing DiscountDialog.
        assertTrue(fim instanceof app.ui2.DiscountDialog && fim.isShowing());
        // The count of received messages before the confirm is handed to Corrida.chegou along with
        // the status.
        int antes = standin.StandIns.recebidas().size();
        fim.findViewById(R.id.confirmButton).performClick();
        assertTrue("st 302 did not reach the base", Corrida.chegou(antes, "302"));
        // The received message must contain status 302 between asterisks and the two reasons
        // joined by an asterisk, reason first.
        assertTrue(standin.StandIns.recebidas().stream().anyMatch(m -> m.contains("*302*") && m.contains("Nao entregue*Destinatario ausente")));
    }
}
