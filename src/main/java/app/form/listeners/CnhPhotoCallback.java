/*
 * Receives the results of capturing the CNH photo for FormularioCnhActivity. These are the bitmap
 * loaded from the captured URI, a processed bitmap handed to the UI thread as a UiTask with option
 * 18, and the document number read from the image. The number stored in documentoNumero takes
 * priority over the typed number when CnhFormClickListener validates and saves.
 */
package app.form.listeners;

import android.graphics.Bitmap;
import android.view.View;

import app.image.ImageCallback;
import br.com.midemex.ActionCallback;
import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;
import br.com.midemex.util.BitmapCallback;

import app.ui.tasks.UiTask;

/**
 * Recebe a foto e o numero lidos do documento da CNH.
 */
public final class CnhPhotoCallback implements ImageCallback, ActionCallback, BitmapCallback {

    private final FormularioCnhActivity activity;

    public CnhPhotoCallback(FormularioCnhActivity activity){
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        int b = FormularioCnhActivity.FLAG_NONE;

        // Views are changed directly here, so this must run on the main thread. The image view is
        // shown only for a non-null bitmap and is not hidden otherwise.
        activity.documentBitmap = activity.loadBitmapFromUri();

        activity.documentImage.setImageBitmap(activity.documentBitmap);

        if(activity.documentBitmap != null) {
            activity.documentImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBitmapProcessed(final Bitmap bitmap, final String dataFileString) {
        int i = FormularioCnhActivity.FLAG_NONE;
        activity.runOnUiThread(new UiTask(activity, dataFileString, bitmap, 18));
    }

    @Override
    public void onValueReady(String documento)
    {
        activity.documentoNumero = documento;
    }
}
