/*
 * Receives results for MideMex: a validation outcome, the dismissal of a dialog and a fetched
 * result string, each acting on the shared activity.
 */
package br.com.midemex;

import android.os.Bundle;
import android.widget.Toast;

import br.com.midemex.util.ResultCallback;
import br.com.midemex.util.TripleStringCallback;
import br.com.midemex.util.XmlUtils;

public final class MideMexCallbacks implements TripleStringCallback, ResultCallback {

    public final MideMex digital;

    public MideMexCallbacks(MideMex activity) {
        this.digital = activity;
    }

    @Override
    public void onValues(String dialogText, String cdMotorista, String btnOkText) {
        MideMex activity = this.digital;
        // A first value of "0" shows the error alert with the second value as its message;
        // otherwise a third value of "1" means success, and any other combination does nothing.
        if (dialogText.equals("0")) {
            XmlUtils.showAlert(activity, activity.getString(R.string.dialog_erro), cdMotorista, null);
        } else if (btnOkText.equals("1")) {
            String msgToast = activity.getResources().getString(R.string.app_validado_sucesso);
            Toast.makeText(activity.activityRef, msgToast, Toast.LENGTH_SHORT).show();
            new StartupThread(activity, 1).start();
        }
    }

    public void onDialogDismissed(Bundle data) {
        MideMex activity = this.digital;

        // Bundle.getBoolean returns false when the key is absent, so chat state is reset only on
        // an explicit true.
        boolean state = data.getBoolean("dismissed");

        if (state) {
            activity.chatMode = false;
            activity.chatType = null;
            activity.chatChamadoId = "";
        }
    }

    @Override
    public void onResult(String jsonString) {
        MideMex activity = this.digital;

        // progressDialog must already exist here; it is closed before the result is loaded.
        activity.progressDialog.dismiss();

        activity.loadRemoteData(jsonString);
    }
}
