/*
 * Closes the dialog of the FiliaisSincronizadasFragment on click; every action value leads to the
 * same dismissal.
 */
package app.ui2;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final int action;
    public final FiliaisSincronizadasFragment dialogHolder;

    public DismissClickListener(FiliaisSincronizadasFragment f, int action) {
        this.action = action;
        this.dialogHolder = f;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                dialogHolder.getDialog().dismiss();
                return;
            default:
                dialogHolder.getDialog().dismiss();
                return;
        }
    }
}
