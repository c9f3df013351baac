/*
 * Receives image-processing results for FormularioAntecedentesPenaisActivity. A processed bitmap
 * and its string go to a UiTask run on the UI thread. A ready value becomes the activity's
 * cachedNumber, which AntecedentesClickListener then prefers over the typed number.
 */
package app.form.listeners;

import android.graphics.Bitmap;

import app.image.ImageCallback;
import app.ui.tasks.UiTask;
import br.com.midemex.formulariosCandidatura.FormularioAntecedentesPenaisActivity;
import br.com.midemex.util.BitmapCallback;

public final class AntecedentesPhotoCallback implements ImageCallback, BitmapCallback {
    public final FormularioAntecedentesPenaisActivity activity;

    public AntecedentesPhotoCallback(FormularioAntecedentesPenaisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapProcessed(Bitmap bitmap, String s) {
        activity.runOnUiThread(new UiTask(
                activity,
                s,
                bitmap,
                14));
    }

    @Override
    public void onValueReady(String cachedNumber) {
        activity.cachedNumber = cachedNumber;
    }
}
