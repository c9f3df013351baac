package app.device;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import br.com.midemex.AjustesDispositivoActivity;
import br.com.midemex.util.XmlUtils;


import com.scottyab.rootbeer.RootBeer;






public abstract class DeviceSecurity {
    /**
     * Does nothing while the settings activity is already running, so repeated calls don't stack
     * copies.
     */
    public static void openSettings(Context context) {
        if (XmlUtils.isActivityRunning(context, AjustesDispositivoActivity.class)) {
            return;
        }
        Intent intent = new Intent(context, AjustesDispositivoActivity.class);
        // 536870912 is FLAG_ACTIVITY_SINGLE_TOP, which reuses the activity if it is already on
        // top.
        intent.setFlags(536870912);
        context.startActivity(intent);
    }

    /**
     * True when GPS is off or the needed permission is missing. API 29 and up need background
     * location; older versions need fine location.
     */
    public static boolean isLocationUnavailable(Context context) {
        boolean isProviderEnabled = ((LocationManager) context.getSystemService("location")).isProviderEnabled("gps");
        boolean hasPermission;
        if (Build.VERSION.SDK_INT >= 29) {
            hasPermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0;
        } else {
            hasPermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
        }
        return !isProviderEnabled || !hasPermission;
    }

    /**
     * RootBeer's checks in order (root and dangerous apps, su, props, rw system paths, test keys,
     * native check, magisk); true at the first hit.
     */
    public static boolean isRooted(Context context) {
        return new RootBeer(context).isRooted();
    }

    /**
     * Sets the music (3) and ring (2) streams to half their max, rounded down; for example, 15
     * gives 7. Flag 1 shows the volume UI. Failures are only logged.
     */
    public static void halveVolume(AjustesDispositivoActivity ajustesDispositivoActivity) {
        AudioManager audioManager = (AudioManager) ajustesDispositivoActivity.getSystemService("audio");
        try {
            audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) / 2, 1);
            audioManager.setStreamVolume(2, audioManager.getStreamMaxVolume(2) / 2, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
