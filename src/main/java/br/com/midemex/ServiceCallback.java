package br.com.midemex;

import android.graphics.Bitmap;

import app.ui.tasks.UiTask;

import br.com.midemex.util.BitmapCallback;
import br.com.midemex.util.Job;

/**
 * Address sign-up step. As the validator's callback it runs once the city and state lists have
 * loaded: a city or state typed but not picked is looked up in the lists and the progress dialog
 * closes. As the file saver it shows the compressed photo on the UI thread (UiTask kind 13).
 */
public final class ServiceCallback implements Job, BitmapCallback {
    public final UsuarioEnderecoActivity activity;

    public ServiceCallback(UsuarioEnderecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UsuarioEnderecoActivity activity = this.activity;
        activity.hideProgressDialog();
        if (activity.selectedEstado == null) {
            activity.selectedEstado = activity.estadoAdapter.findEstado(activity.estadoCompleteView.getText().toString());
        }
        if (activity.selectedCidade == null) {
            activity.selectedCidade = activity.cidadeAdapter.findCidade(activity.cidadeCompleteView.getText().toString());
        }
    }

    @Override
    public void onBitmapProcessed(Bitmap bitmap, String errorMessage) {
        activity.runOnUiThread(new UiTask(activity, errorMessage, bitmap, 13));
    }
}
