/*
 * Receives asynchronous results for the CPF form. A processed bitmap and its Base64 text are
 * posted to the activity's UI thread as a UiTask tagged 20. A read value becomes the pending
 * document number.
 */
package app.form.listeners;

import android.graphics.Bitmap;

import app.ui.tasks.UiTask;

import app.image.ImageCallback;

import br.com.midemex.formulariosCandidatura.FormularioCpfActivity;
import br.com.midemex.util.BitmapCallback;

public final class CpfPhotoCallback implements ImageCallback, BitmapCallback {
    public final FormularioCpfActivity activity;

    public CpfPhotoCallback(FormularioCpfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapProcessed(Bitmap bitmap, String base64) {
        activity.runOnUiThread(
                new UiTask(
                        activity,
                        base64,
                        bitmap,
                20 )
        );
    }

    @Override
    public void onValueReady(String value) {
        // Overwrites any earlier value; CpfFormClickListener prefers this field over the typed
        // input whenever it is non-empty.
        activity.documentoNumero = value;
    }
}
