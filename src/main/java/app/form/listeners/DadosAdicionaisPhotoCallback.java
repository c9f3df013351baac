/*
 * Receives asynchronous results for the additional-data form. A processed bitmap and its Base64
 * text are posted to the activity's UI thread as a UiTask tagged 21. A read value becomes the
 * pending PIS number.
 */
package app.form.listeners;

import android.graphics.Bitmap;

import app.ui.tasks.UiTask;

import app.image.ImageCallback;

import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisActivity;
import br.com.midemex.util.BitmapCallback;

public final class DadosAdicionaisPhotoCallback implements ImageCallback, BitmapCallback {
    public final FormularioDadosAdicionaisActivity activity;

    public DadosAdicionaisPhotoCallback(FormularioDadosAdicionaisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapProcessed(Bitmap bitmap, String base64) {
        activity.runOnUiThread(
                new UiTask(
                        activity,
                        base64,
                        bitmap,
                21)
        );
    }

    @Override
    public void onValueReady(String value) {
        // Replaces any earlier value; DadosAdicionaisClickListener uses this field instead of the
        // typed PIS whenever it is non-empty.
        activity.pendingPis = value;
    }
}
