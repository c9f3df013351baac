package br.com.midemex;

import android.content.DialogInterface;

/**
 * Dialog button listener; kind 25 is the cancel button of QueueFragment's status dialog.
 */
public final class MultiDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public MultiDialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
