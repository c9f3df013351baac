/*
 * Click handler for the camera permission screen: mode 0 finishes with TRUE when a photo can be
 * taken and asks for the camera permission otherwise, and other modes show an explanation dialog.
 */
package br.com.midemex;

import br.com.midemex.util.CameraUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.view.View;

public final class PermissaoCameraClickListener implements View.OnClickListener {
    public final int mode;

    public final PermissaoCameraActivity activity;

    public PermissaoCameraClickListener(PermissaoCameraActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PermissaoCameraActivity activity = this.activity;
        switch (mode) {
            case 0:
                int defaultFlag = PermissaoCameraActivity.defaultMode;
                if (CameraUtils.podeTirarFoto(activity.getApplicationContext())) {
                    activity.finishWithResult(Boolean.TRUE);
                } else {
                    CameraUtils.solicitarPermissaoCamera(activity.self);
                }

                break;
            default:
                String message = activity.getResources().getString(R.string.app_permission_camera_description);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setMessage(message);
                // The agree button gets PermissaoCameraDialogListener mode 1 and close gets mode
                // 0. The dialog is kept in requestHandler because those listeners dismiss it
                // through that field, so the field must be set before any button is clicked.
                builder.setPositiveButton(activity.getResources().getText(R.string.app_agree), new PermissaoCameraDialogListener(activity, 1));
                builder.setNegativeButton(activity.getResources().getText(R.string.app_close), new PermissaoCameraDialogListener(activity, 0));
                activity.requestHandler = builder.create();
                activity.requestHandler.show();
        }
    }
}
