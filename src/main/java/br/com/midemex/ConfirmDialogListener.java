/*
 * Dialog button handler whose mode picks the action on MideMex: mode 0 makes sure the service is
 * bound and marks the activity as not visible, and any other mode schedules a restart with FALSE.
 */
package br.com.midemex;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    public final MainUiTask owner;

    public final int mode;

    public ConfirmDialogListener(MainUiTask owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                MideMex activity = owner.activity;
                int defaultMode = MideMex.defaultMode;
                // Binding is requested before isVisible is cleared, and neither step depends on
                // which button was pressed.
                activity.ensureServiceBound();
                this.owner.activity.isVisible = false;
                break;
            }
            default: {
                MideMex activity = owner.activity;
                int defaultMode = MideMex.defaultMode;
                activity.scheduleRestart(Boolean.FALSE);
            }
        }
    }
}
