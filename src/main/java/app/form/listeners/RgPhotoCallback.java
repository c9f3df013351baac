/*
 * Routes image-processing output to FormularioRgActivity. The bitmap and string are posted to the
 * UI thread in a UiTask, and onValueReady stores its value in numero, which RgFormClickListener
 * prefers over the typed RG number.
 */
package app.form.listeners;

import android.graphics.Bitmap;

import app.image.ImageCallback;
import app.ui.tasks.UiTask;
import br.com.midemex.formulariosCandidatura.FormularioRgActivity;
import br.com.midemex.util.BitmapCallback;

public final class RgPhotoCallback implements ImageCallback, BitmapCallback {
    public final FormularioRgActivity activity;

    public RgPhotoCallback(FormularioRgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapProcessed(Bitmap bitmap, String s) {
        activity.runOnUiThread(new UiTask(
                activity,
                s,
                bitmap,
                28));
    }

    @Override
    public void onValueReady(String s) {
        activity.numero = s;
    }
}
