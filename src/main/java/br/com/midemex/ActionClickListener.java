/*
 * Handles a dialog button press for the filial at minhaPosicao on the MideMex activity. Mode 0
 * asks it to send filial messages with the current list from filialProvider, and any other mode
 * runs its filial action; both then show the same long alerta_atualizar toast.
 */
package br.com.midemex;

import android.content.DialogInterface;
import android.widget.Toast;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MideMex activity;
    public final int minhaPosicao;

    public ActionClickListener(MideMex activity, int minhaPosicao, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.minhaPosicao = minhaPosicao;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The default label comes first but only catches values other than 0, so mode 0 still
        // reaches its own case.
        switch (mode){
            default:
                activity.runActionForFilial(minhaPosicao);
                Toast.makeText(
                        activity.activityRef,
                        activity.getResources().getString(R.string.alerta_atualizar),
                        Toast.LENGTH_LONG
                ).show();
                break;
            case 0:
                String outMessage = "";
                activity.sendFilialMessages(minhaPosicao, "", outMessage, (activity.filialProvider.getFiliais()));
                Toast.makeText(
                        activity.activityRef,
                        activity.getResources().getString(R.string.alerta_atualizar),
                        Toast.LENGTH_LONG
                ).show();
                break;
        }
    }
}
