package br.com.midemex;

import android.content.DialogInterface;

/**
 * Trata os cliques nos botões do diálogo de permissão da HabilitarPermissaoActivity.
 */
public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode; // 0 = fecha e finaliza com FALSE, demais = apenas fecha
    public final HabilitarPermissaoActivity activity;

    public PermissionDialogClickListener(HabilitarPermissaoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both modes dismiss the activity's permissionDialog rather than the dialog passed in.
        // Only mode 0 then calls finishWithResult with FALSE.
        switch (mode) {
            case 0:
                activity.permissionDialog.dismiss();
                activity.finishWithResult(Boolean.FALSE);
                break;
            default:
                activity.permissionDialog.dismiss();
                break;
        }
    }
}
