package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Button of a ride screen alert. Kind 0 (the base released the finish without the passenger's
 * password): the finish dialog still open is closed and the finish starts again.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final RideDetailFragment fragment;
    public final int kind;

    public DialogButtonListener(RideDetailFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Dialog current = this.fragment.currentDialog;
        if (this.kind == 0 && current != null && current.isShowing()) {
            current.dismiss();
            this.fragment.startFinish();
        }
    }
}
