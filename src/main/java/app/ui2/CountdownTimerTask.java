package app.ui2;

import br.com.midemex.EnqueteDialog;

import java.util.TimerTask;

/**
 * Once-a-second countdown of a poll with a time limit (kind 0). Each tick shows the remaining
 * time; at zero the timer stops and an empty answer is sent, which closes the poll. The views are
 * touched on the poll's handler.
 */
public final class CountdownTimerTask extends TimerTask {
    public final int kind;
    public final EnqueteDialog dialog;

    public CountdownTimerTask(int kind, EnqueteDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (this.dialog.timeoutSeconds == 0) {
            this.dialog.stopTimer();
            this.dialog.handler.post(this.dialog.refreshTask);
        } else {
            this.dialog.timeoutSeconds--;
            this.dialog.handler.post(this.dialog.closeTask);
        }
    }
}
