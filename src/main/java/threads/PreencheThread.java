package threads;

import android.util.Log;

import app.ui2.ChamadoEmAbertoDialog;

/**
 * Background fill of the open-calls popup. Kind 2: the calls XML the popup was opened with is
 * processed 800 ms after it shows.
 */
public final class PreencheThread extends Thread {
    public final int kind;
    public final ChamadoEmAbertoDialog dialog;

    public PreencheThread(int kind, ChamadoEmAbertoDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (this.kind == 2) {
            try {
                Thread.sleep(800L);
                this.dialog.processCallsXml(this.dialog.xmlData);
            } catch (Exception e) {
                Log.e("ChamadoEmAberto", String.valueOf(e.getMessage()));
            }
        }
    }
}
