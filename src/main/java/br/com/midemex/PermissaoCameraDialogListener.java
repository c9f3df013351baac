/*
 * Buttons of the camera explanation dialog: mode 0 only dismisses it, and any other mode dismisses
 * it and finishes the activity with FALSE.
 */
package br.com.midemex;

import android.content.DialogInterface;

public final class PermissaoCameraDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final PermissaoCameraActivity activity;

    public PermissaoCameraDialogListener(PermissaoCameraActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface ignored, final int which) {
        switch (mode){
            case 0:
                // requestHandler must already hold the dialog, or this dismiss throws
                // NullPointerException.
                this.activity.requestHandler.dismiss();
                break;
            default:
                PermissaoCameraActivity activity = this.activity;
                activity.requestHandler.dismiss();
                activity.finishWithResult(Boolean.FALSE);

        }
    }
}
