/*
 * Button handler for a ServiceAlertDialog. Mode 0 posts the dialog's retry runnable on its
 * handler. Any other mode stops the dialog's timer and unbinds its service connection.
 */
package app.ui2;

import android.content.DialogInterface;

import br.com.midemex.ServiceAlertDialog;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ServiceAlertDialog dialog;

    public DialogClickListener(final ServiceAlertDialog dialog, final int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        if (this.mode == 0) {
            dialog.handler.post(dialog.retryRunnable);
        } else {
            // The timer may already be null or cancelled. The swallowed exception lets
            // unbindService below run in either case.
            try {
                dialog.timer.cancel();
                dialog.timer = null;
            }
            catch (Exception ex8) {}
            dialog.activity.unbindService(dialog.connection);
        }
    }
}
