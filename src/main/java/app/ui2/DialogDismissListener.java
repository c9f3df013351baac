/*
 * Click listener that dismisses the dialog it was built with; the mode 0 case and the default case
 * both just call dismiss, so mode does not change the result.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View viewInstance) {
        switch (mode) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
        }
    }
}
