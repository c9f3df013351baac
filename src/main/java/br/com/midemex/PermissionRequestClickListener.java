/*
 * Handles the button on the permission screen. For action 0 it maps the screen's permissionType
 * string to a request code and to the runtime permissions that apply at the running API level. It
 * then finishes with a TRUE result when those permissions are already held, or asks the system for
 * them through ActivityCompat, whose result goes back to the activity under that request code.
 * Camera is checked and requested through PermissionHelper instead. Any other action code only
 * shows a message from the string resources.
 */
package br.com.midemex;

import app.device.PermissionHelper;

import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

import br.com.midemex.util.XmlUtils;

public final class PermissionRequestClickListener implements View.OnClickListener {
    public final int action;
    public final HabilitarPermissaoActivity activity;

    public PermissionRequestClickListener(HabilitarPermissaoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int requestCode;
        HabilitarPermissaoActivity habilitarPermissaoActivity;
        String[] permissions;
        switch (this.action) {
            case 0:
                HabilitarPermissaoActivity activity = this.activity;
                String permissionType = activity.permissionType;
                HabilitarPermissaoActivity context = activity.activity;
                // Switching on a String throws NullPointerException when permissionType is null;
                // readExternalStorage and fotoMidiaArquivo share request code 519, so their
                // results arrive under the same code.
                switch (permissionType) {
                    case "systemAlert":
                        requestCode = 517;
                        // From API 29 the full-screen-intent permission is added; likewise, from
                        // API 31 BLUETOOTH_CONNECT joins the Bluetooth set.
                        permissions = Build.VERSION.SDK_INT >= 29 ? new String[]{"android.permission.SYSTEM_ALERT_WINDOW", "android.permission.USE_FULL_SCREEN_INTENT"} : new String[]{"android.permission.SYSTEM_ALERT_WINDOW"};
                        break;
                    case "bluetooth":
                        requestCode = 523;
                        permissions = Build.VERSION.SDK_INT >= 31 ? new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_CONNECT"} : new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
                        break;
                    case "telefone":
                        requestCode = 508;
                        permissions = new String[]{"android.permission.CALL_PHONE"};
                        break;
                    case "phoneState":
                        requestCode = 513;
                        permissions = new String[]{"android.permission.READ_PHONE_STATE"};
                        break;
                    case "camera":
                        // Camera returns directly from here, so it never reaches the shared
                        // XmlUtils.hasPermissions check below.
                        if (PermissionHelper.hasPermission(activity)) {
                            activity.finishWithResult(Boolean.TRUE);
                            return;
                        } else {
                            PermissionHelper.requestPermission(context);
                            return;
                        }
                    case "readExternalStorage":
                        requestCode = 519;
                        // From API 33 this list is empty, as is the notificacao list below API 33,
                        // so in those cases no permission is named.
                        permissions = Build.VERSION.SDK_INT < 33 ? new String[]{"android.permission.READ_EXTERNAL_STORAGE"} : new String[0];
                        break;
                    case "fotoMidiaArquivo":
                        requestCode = 519;
                        permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                        break;
                    case "notificacao":
                        requestCode = 527;
                        permissions = Build.VERSION.SDK_INT >= 33 ? new String[]{"android.permission.POST_NOTIFICATIONS"} : new String[0];
                        break;
                    default:
                        // An unrecognised type gets request code -999 and an empty permission
                        // list.
                        requestCode = -999;
                        permissions = new String[0];
                        break;
                }
                if (XmlUtils.hasPermissions(context, permissions)) {
                    activity.finishWithResult(Boolean.TRUE);
                    return;
                } else {
                    ActivityCompat.requestPermissions(context, permissions, requestCode);
                    return;
                }
            default:
                int defaultValue = HabilitarPermissaoActivity.DEFAULT_VALUE;
                habilitarPermissaoActivity = this.activity;
                // Every action code other than 0 only shows the data_nao_selecionada message; no
                // permission is checked or requested.
                habilitarPermissaoActivity.showMessage(habilitarPermissaoActivity.getResources().getString(R.string.data_nao_selecionada_string));
                return;
        }
    }
}
