package app.ui2;

import br.com.midemex.ServiceAlertDialog;

import java.util.TimerTask;

/**
 * A dialog's countdown, run on the Timer's thread. Kind 1 is the QRV offer (ServiceAlertDialog,
 * every 500 ms): each tick posts the countdown update; at zero the dialog closes.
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
        if (kind == 1) {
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
