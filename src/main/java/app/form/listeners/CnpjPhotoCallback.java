/*
 * Receives the results of processing the CNPJ photo. The processed bitmap is posted to the UI
 * thread as a UiTask with option 19. The number read from the image is kept in documentoNumero,
 * where CnpjFormClickListener prefers it over the typed number.
 */
package app.form.listeners;

import android.graphics.Bitmap;

import app.image.ImageCallback;
import br.com.midemex.formulariosCandidatura.FormularioCnpjActivity;
import br.com.midemex.util.BitmapCallback;

import app.ui.tasks.UiTask;

/**
 * Recebe a foto e o numero lidos do documento do CNPJ.
 */
public final class CnpjPhotoCallback implements ImageCallback, BitmapCallback {

    private final FormularioCnpjActivity activity;

    public CnpjPhotoCallback(FormularioCnpjActivity activity){
        this.activity = activity;
    }

    @Override
    public void onBitmapProcessed(final Bitmap bitmap, final String dataFileString) {
        int i = FormularioCnpjActivity.FLAG_NONE;
        activity.runOnUiThread(new UiTask(activity, dataFileString, bitmap, 19));
    }

    @Override
    public void onValueReady(String documento)
    {
        activity.documentoNumero = documento;
    }
}
