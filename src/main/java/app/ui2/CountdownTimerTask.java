package app.ui2;

import br.com.midemex.EnqueteDialog;
import br.com.midemex.ServiceAlertDialog;

import java.util.TimerTask;

/**
 * A dialog's countdown, run on the Timer's thread. Kind 0 is a poll with a time limit
 * (EnqueteDialog, every 1000 ms): each tick shows the remaining time; at zero the timer stops and
 * an empty answer is sent, which closes the poll. Kind 1 is the QRV offer (ServiceAlertDialog,
 * every 500 ms): each tick posts the countdown update; at zero the dialog closes. The views are
 * touched on the dialog's handler.
 */
public final class CountdownTimerTask extends TimerTask {
    public final int kind;
    public final Object owner;

    public CountdownTimerTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            EnqueteDialog poll = (EnqueteDialog) owner;
            if (poll.timeoutSeconds == 0) {
                poll.stopTimer();
                poll.handler.post(poll.refreshTask);
            } else {
                poll.timeoutSeconds--;
                poll.handler.post(poll.closeTask);
            }
        } else if (kind == 1) {
            ServiceAlertDialog dialog = (ServiceAlertDialog) owner;
            if (dialog.tickCount == 0) {
                dialog.handler.post(dialog.firstRunnable);
            } else {
                dialog.tickCount--;
                dialog.handler.post(dialog.secondRunnable);
            }
        }
    }
}
