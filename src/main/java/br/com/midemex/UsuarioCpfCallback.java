package br.com.midemex;

import android.graphics.Bitmap;

import app.image.ImageCallback;
import app.ui.tasks.UiTask;

import br.com.midemex.util.BitmapCallback;

/**
 * CPF sign-up step: the masked field hands on the typed number, and a compressed photo is shown
 * on the UI thread (UiTask kind 11).
 */
public final class UsuarioCpfCallback implements ImageCallback, BitmapCallback {
    public final UsuarioCpfActivity activity;

    public UsuarioCpfCallback(UsuarioCpfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueReady(String value) {
        activity.documentNumber = value;
    }

    @Override
    public void onBitmapProcessed(Bitmap bitmap, String errorMessage) {
        activity.runOnUiThread(new UiTask(activity, errorMessage, bitmap, 11));
    }
}
