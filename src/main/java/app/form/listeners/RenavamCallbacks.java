/*
 * Receives asynchronous results for the vehicle document form. A recognised RENAVAM number is kept
 * in jsonRenavam, where the submit handler prefers it over typed text. A completed action reloads
 * the bitmap from the activity's URI into the preview. A processed bitmap goes to UiTask on the
 * main thread with code 27.
 */
package app.form.listeners;

import android.graphics.Bitmap;
import android.view.View;

import app.image.ImageCallback;
import app.ui.tasks.UiTask;

import br.com.midemex.ActionCallback;
import br.com.midemex.formulariosCandidatura.FormularioRenavamActivity;
import br.com.midemex.util.BitmapCallback;

public final class RenavamCallbacks implements ImageCallback, ActionCallback, BitmapCallback {
    public final FormularioRenavamActivity activity;

    public RenavamCallbacks(FormularioRenavamActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueReady(String documentNumber) {
        this.activity.jsonRenavam = documentNumber;
    }

    @Override
    public final void onComplete() {
        FormularioRenavamActivity formularioRenavamActivity = this.activity;
        formularioRenavamActivity.documentBitmap = formularioRenavamActivity.loadBitmapFromUri();
        // The image view gets the result even when it is null, but it is made visible only for a
        // real bitmap. A null result does not hide a preview that is already visible.
        formularioRenavamActivity.vehicleImage.setImageBitmap(formularioRenavamActivity.documentBitmap);
        if (formularioRenavamActivity.documentBitmap != null) {
            formularioRenavamActivity.vehicleImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onBitmapProcessed(Bitmap bitmap, String extension) {
        FormularioRenavamActivity formularioRenavamActivity = this.activity;
        formularioRenavamActivity.runOnUiThread(new UiTask(formularioRenavamActivity, extension, bitmap, 27));
    }
}
