package br.com.midemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receivers of PasQtrsEChamadosEmAbertoActivity, one kind per broadcast: 0 CHAMADO_EM_ABERTO (open
 * calls list in "xml"), 1 BLUETOOTH_CONECTADO, 2 BLUETOOTH_DESCONECTADO, 3 CALL_ACTION, 4 MSG_VARIADA
 * and 5 TROCA_STATUS. Also the target of app.task.DispatchTask kind 28, which hands the distances
 * answer to activity.updateDistances.
 */
public final class PasQtrsEChamadosReceiver extends BroadcastReceiver {
    public final int kind;
    public final PasQtrsEChamadosEmAbertoActivity activity;

    public PasQtrsEChamadosReceiver(PasQtrsEChamadosEmAbertoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                activity.loadChamados(intent.getStringExtra("xml"));
                break;
            case 1:
            case 2:
                activity.bluetoothConnected = kind == 1;
                activity.updateHeader();
                break;
            case 3:
                activity.processIntent(intent);
                break;
            default:
                // MSG_VARIADA and TROCA_STATUS may change the status or the PA shown in the header.
                activity.updateHeader();
        }
    }
}
