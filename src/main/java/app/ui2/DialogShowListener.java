/*
 * Swaps in a new handler for the positive button once the dialog is on screen, so a tap runs
 * ActionClickListener with code 11 instead of the dialog's default button handling.
 */
package app.ui2;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;

import app.ui.overlay.ActionClickListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final RideDetailFragment host;
    public final AlertDialog dialog;

    public DialogShowListener(RideDetailFragment detail, AlertDialog message) {
        this.host = detail;
        dialog = message;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The button exists only after the dialog has been shown, which is why this is done in
        // onShow. With the default handler replaced, the tap no longer closes the dialog by
        // itself.
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ActionClickListener(11, this));
    }
}
