package app.ui2;

import android.content.DialogInterface;

import alert.MessageDialog;
import app.ui.overlay.ActionClickListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final RideDetailFragment host;
    public final MessageDialog dialog;

    public DialogShowListener(RideDetailFragment detail, MessageDialog message) {
        this.host = detail;
        dialog = message;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.dialog.controller.button.setOnClickListener(new ActionClickListener(11, this));
    }
}
