package app.ui2;

import android.content.DialogInterface;

/**
 * Positive button of RideDetailFragment's conflict dialog: calls
 * finishCorrida again with the given flags.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final RideDetailFragment owner;
    public final boolean closeOnSave;
    public final boolean keepOpen;

    public ConfirmClickListener(RideDetailFragment owner, boolean closeOnSave, boolean keepOpen) {
        this.owner = owner;
        this.closeOnSave = closeOnSave;
        this.keepOpen = keepOpen;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // This reruns the finish with the caller's flags; the pressed button id is ignored.
        owner.finishCorrida(closeOnSave, keepOpen);
    }
}
