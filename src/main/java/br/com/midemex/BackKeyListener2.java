/*
 * Reacts to dialog key events in one of two modes fixed at construction. Mode 0 asks a
 * MainUiTask's activity's remote service to run "focaMideMex" when Back is released and still lets
 * the dialog handle the key. Any other mode closes a ChamadoEmAbertoDialog on Back release and
 * consumes the event.
 */
package br.com.midemex;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.view.KeyEvent;

import app.ui2.ChamadoEmAbertoDialog;

public final class BackKeyListener2 implements DialogInterface.OnKeyListener {

    public final int mode;
    /**
     * Must match mode: a MainUiTask for 0, a ChamadoEmAbertoDialog otherwise, or the cast in onKey
     * throws ClassCastException.
     */
    public final Object target;

    public BackKeyListener2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0:
                MainUiTask mainUiService = (MainUiTask) target;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    try {
                        mainUiService.activity.remoteService.callAction("focaMideMex");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            default:
                ChamadoEmAbertoDialog chamadoDialog = (ChamadoEmAbertoDialog) target;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    chamadoDialog.safeClose();
                    return true;
                }
                return false;
        }
    }
}
