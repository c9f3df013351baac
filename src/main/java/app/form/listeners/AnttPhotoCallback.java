/*
 * Bridges image-processing results into FormularioAnttActivity. The bitmap and its string are
 * posted to the UI thread inside a UiTask, and a value delivered by onValueReady is stored as
 * cachedNumber for AnttClickListener.
 */
package app.form.listeners;

import android.graphics.Bitmap;

import app.image.ImageCallback;
import app.ui.tasks.UiTask;
import br.com.midemex.formulariosCandidatura.FormularioAnttActivity;
import br.com.midemex.util.BitmapCallback;

public final class AnttPhotoCallback implements ImageCallback, BitmapCallback {
    public final FormularioAnttActivity activity;

    public AnttPhotoCallback(FormularioAnttActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapProcessed(Bitmap bitmap, String s) {
        activity.runOnUiThread(new UiTask(
                activity,
                s,
                bitmap,
                15));
    }

    @Override
    public void onValueReady(String s) {
        activity.cachedNumber = s;
    }
}
