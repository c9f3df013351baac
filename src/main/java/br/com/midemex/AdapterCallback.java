package br.com.midemex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import app.ui2.MultiTaskRunnable;

import br.com.midemex.formulariosCandidatura.FormularioRgActivity;
import br.com.midemex.util.httpRequestUtil.RequestCallback;
import br.com.midemex.util.httpRequestUtil.RequestError;

/**
 * The callback handed to adapters, lists and pickers, its job chosen by kind; activity and target
 * both hold the screen that made it. Kind 0: MideMex's synced-bases list (the row's holder calls
 * back MideMex.selectBranch); kind 17: the city list request of FormularioRgActivity (its answer goes to
 * MultiTaskRunnable 3); kind 27: the device-settings list of AjustesDispositivoActivity; kind 15: the
 * events of the country list of EnqueteDialog's phone picker, which the poll lets pass.
 */
public final class AdapterCallback implements RequestCallback, com.hbb20.CountryCodePicker.DialogEventsListener {
    public final int kind;
    public final Object activity;
    public final Object target;

    public AdapterCallback(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
        this.target = activity;
    }

    @Override
    public void onSuccess(String response) {
        new MultiTaskRunnable(3, this, response).run();
    }

    @Override
    public void onError(RequestError error) {
        Log.e("FormularioRg", error.message, error.exception);
        FormularioRgActivity activity = (FormularioRgActivity) this.activity;
        Toast.makeText(activity.self, activity.getResources().getString(R.string.nao_foi_possivel_carregar_cidades), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCcpDialogOpen(Dialog dialog) {
    }

    @Override
    public void onCcpDialogDismiss(DialogInterface dialog) {
    }

    @Override
    public void onCcpDialogCancel(DialogInterface dialog) {
    }
}
