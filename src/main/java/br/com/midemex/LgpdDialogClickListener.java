/*
 * Handles the buttons of the dialog built by LgpdClickListener, which sets activity.delegate
 * before showing it. Kind 0 only dismisses the dialog. Any other kind dismisses it, finishes every
 * activity in the task's affinity, and ends the process with System.exit(0).
 */
package br.com.midemex;

import android.content.DialogInterface;

public final class LgpdDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final LgpdActivity activity;

    public LgpdDialogClickListener(LgpdActivity lgpdActivity, int kind) {
        this.kind = kind;
        this.activity = lgpdActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                this.activity.delegate.dismiss();
                return;
            default:
                LgpdActivity lgpdActivity = this.activity;
                lgpdActivity.delegate.dismiss();
                lgpdActivity.finishAffinity();
                System.exit(0);
                return;
        }
    }
}
