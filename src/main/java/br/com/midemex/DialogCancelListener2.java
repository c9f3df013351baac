/*
 * Handles a dialog being cancelled, in one of two ways picked by kind. Kind 0 clears the
 * dialogsReady flag of the MainUiTask's activity; any other kind casts target to Q_2 and calls
 * cancel() on it.
 */
package br.com.midemex;

import android.content.DialogInterface;

public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    /**
     * Picks the branch in onCancel, and target must have the type that branch casts to.
     */
    public final int kind;
    public final Object target;

    public DialogCancelListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                ((MainUiTask) obj).activity.dialogsReady.set(false);
                break;
            default:
                com.facebook.internal.Q_2 future = (com.facebook.internal.Q_2) obj;
                future.cancel();
                break;
        }
    }
}
