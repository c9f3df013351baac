package br.com.midemex;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.view.KeyEvent;

import app.ui2.ChamadoDetailFragment;

/**
 * Dialog key handler whose target type depends on mode: MideMex for 0, ChamadoDetailFragment
 * otherwise.
 */
public final class KeyBackListener implements DialogInterface.OnKeyListener {

    public KeyBackListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public final int mode;
    public final Object target;

    @Override  // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                // KEYCODE_BACK. Only the up event calls the action, and false is returned so the
                // dialog still handles back.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    try {
                        ((MideMex) this.target).connectionService.callAction("focaMideMex");
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
                return false;
            default:
                // Acts only on an uncanceled ACTION_UP, clears the selected call to -1 before
                // cancelling, and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {
                    ((ChamadoDetailFragment) this.target).preferencesHelper.setPreference("prefUltimoChamadoSelecionado", -1);
                    dialogInterface.cancel();
                    return true;
                }
                return false;
        }
    }
}
