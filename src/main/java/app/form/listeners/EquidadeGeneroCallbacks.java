/*
 * Passes asynchronous results back into the gender-equity form. A recognised document number is
 * stored on the activity. A processed bitmap is handed, with its extension and code 24, to UiTask
 * on the main thread.
 */
package app.form.listeners;

import android.graphics.Bitmap;

import app.image.ImageCallback;
import app.ui.tasks.UiTask;

import br.com.midemex.formulariosCandidatura.FormularioEquidadeGeneroActivity;
import br.com.midemex.util.BitmapCallback;

public final class EquidadeGeneroCallbacks implements ImageCallback, BitmapCallback {
    public final FormularioEquidadeGeneroActivity activity;

    public EquidadeGeneroCallbacks(FormularioEquidadeGeneroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueReady(String documentNumber) {
        // A non-empty value here takes priority over the typed input when the form is submitted.
        this.activity.documentNumber = documentNumber;
    }

    @Override
    public final void onBitmapProcessed(Bitmap bitmap, String extension) {
        FormularioEquidadeGeneroActivity formularioEquidadeGeneroActivity = this.activity;
        formularioEquidadeGeneroActivity.runOnUiThread(new UiTask(formularioEquidadeGeneroActivity, extension, bitmap, 24));
    }
}
