/*
 * Checks and requests the permissions needed to take a photo. From API 30 only the camera
 * permission is required; below that, writing to external storage is also needed. Both methods use
 * this same split, so the set requested always matches the set checked. Requests use code 505.
 */
package br.com.midemex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class CameraUtils {
    public static boolean podeTirarFoto(Context context) {
        boolean cameraEWriteFilesPermitido = false;
        // On API 30 and above the storage permission is not checked, so the camera grant alone
        // returns true.
        if (Build.VERSION.SDK_INT >= 30) {
            cameraEWriteFilesPermitido = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            cameraEWriteFilesPermitido = true;
        }
        return cameraEWriteFilesPermitido;
    }

    public static void solicitarPermissaoCamera(Activity activity){
        if (Build.VERSION.SDK_INT >= 30){
            // Request code 505 lets onRequestPermissionsResult recognise this request.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 505);
        }else{
            String[] permissionList = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
            ActivityCompat.requestPermissions(activity, permissionList, 505);
        }
    }
}
