/*
 * Sends a poll answer through the dialog when a button is pressed. The stored value goes out with
 * "1" in mode 0, or with "0" in any other mode.
 */
package app.ui2;

import android.content.DialogInterface;

import br.com.midemex.EnqueteDialog;

public final class PollVoteListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final EnqueteDialog dialog;
    public final String value;

    public PollVoteListener(EnqueteDialog enqueteDialog, String str, int i) {
        this.mode = i;
        this.dialog = enqueteDialog;
        this.value = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The second argument to sendResponse is the only difference between the modes.
        switch (this.mode) {
            case 0:
                this.dialog.sendResponse(this.value, "1");
                return;
            default:
                this.dialog.sendResponse(this.value, "0");
                return;
        }
    }
}
