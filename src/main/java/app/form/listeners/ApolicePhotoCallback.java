/*
 * Hands image-processing output to FormularioApoliceSeguroActivity. The bitmap and string are
 * wrapped in a UiTask run on the UI thread, and onValueReady stores its value as cachedNumber,
 * which ApoliceClickListener reads on submit.
 */
package app.form.listeners;

import android.graphics.Bitmap;

import app.image.ImageCallback;
import app.ui.tasks.UiTask;
import br.com.midemex.formulariosCandidatura.FormularioApoliceSeguroActivity;
import br.com.midemex.util.BitmapCallback;

public final class ApolicePhotoCallback implements ImageCallback, BitmapCallback {
    public final FormularioApoliceSeguroActivity activity;

    public ApolicePhotoCallback(FormularioApoliceSeguroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapProcessed(Bitmap bitmap, String s) {
        activity.runOnUiThread(new UiTask(
                activity,
                s,
                bitmap,
                16));
    }

    @Override
    public void onValueReady(String s) {
        activity.cachedNumber = s;
    }
}
