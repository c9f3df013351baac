/*
 * Device checks used around the device settings screen. They open AjustesDispositivoActivity
 * without stacking copies, report whether GPS location is off or lacks permission, judge whether
 * the device looks rooted, and set two audio streams to half volume. isRooted runs RootBeer checks
 * and shell commands in sequence and stops at the first one that signals root; the getprop and
 * mount checks parse the text output of those commands. The methods share no state and can be
 * called in any order.
 */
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
import com.scottyab.rootbeer.util.QLog;

import strings.StringUtils2;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Scanner;

public abstract class DeviceSecurity {
    public static void openSettings(Context context) {
        // A running instance is left as is, so repeated calls do not start the activity again.
        if (XmlUtils.isActivityRunning(context, AjustesDispositivoActivity.class)) {
            return;
        }
        Intent intent = new Intent(context, AjustesDispositivoActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses the activity if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static boolean isLocationUnavailable(Context context) {
        // Only the GPS provider is checked; other providers being on does not count.
        boolean isProviderEnabled = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean hasPermission;
        // From API 29 the background location permission is required, below that fine location. 0
        // is PackageManager.PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= 29) {
            hasPermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0;
        } else {
            hasPermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
        }
        // True when either part fails. For example, GPS on but permission denied gives true.
        return !isProviderEnabled || !hasPermission;
    }

    /**
     * The nesting means each later check runs only when every earlier one found nothing. Any hit
     * falls through to the final return true, and false is returned only when the last native and
     * Magisk checks also come back negative.
     */
    public static boolean isRooted(Context context) {
        RootBeer detector = new RootBeer(context);
        if (!detector.detectRootManagementApps()) {
            if (!detector.detectPotentiallyDangerousApps()) {
                if (!detector.checkForBinary("su")) {
                    // Property values that count as a root sign: ro.debuggable set to 1, or
                    // ro.secure set to 0.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("ro.debuggable", "1");
                    hashMap.put("ro.secure", "0");
                    String[] propLines;
                    Process propProcess = null;
                    Scanner propScanner = null;
                    try {
                        propProcess = Runtime.getRuntime().exec("getprop");
                        InputStream inputStream = propProcess.getInputStream();
                        if (inputStream != null) {
                            propScanner = new Scanner(inputStream);
                            // The \A delimiter matches only at the start of input, so next()
                            // returns the whole output as one token, which is then split into
                            // lines.
                            propLines = propScanner.useDelimiter("\\A").next().split("\n");
                        } else {
                            propLines = null;
                        }
                    } catch (IOException | NoSuchElementException e) {
                        // Empty output makes next() throw NoSuchElementException. That case, like
                        // a failed exec, leaves propLines null, which skips the property scan.
                        e.printStackTrace();
                        propLines = null;
                    } finally {
                        // The scanner and process are released whether reading succeeded or
                        // failed.
                        if (propScanner != null) {
                            propScanner.close();
                        }
                        if (propProcess != null) {
                            propProcess.destroy();
                        }
                    }
                    boolean dangerousProps = false;
                    if (propLines != null) {
                        for (String line : propLines) {
                            for (String key : hashMap.keySet()) {
                                // getprop prints lines such as [ro.secure]: [0], so a line is
                                // flagged when it holds the key and the bracketed bad value; for
                                // ro.secure that is [0].
                                if (line.contains(key)) {
                                    String badValue = StringUtils2.concat("[", hashMap.get(key), "]");
                                    if (line.contains(badValue)) {
                                        QLog.v(key + " = " + badValue + " detected!");
                                        // Scanning continues after a hit, so every matching line
                                        // is logged.
                                        dangerousProps = true;
                                    }
                                }
                            }
                        }
                    }
                    if (!dangerousProps) {
                        String[] mountLines;
                        Process mountProcess = null;
                        Scanner mountScanner = null;
                        try {
                            // The mount output is read as one token and split into lines, the same
                            // way the getprop output is.
                            mountProcess = Runtime.getRuntime().exec("mount");
                            InputStream inputStream2 = mountProcess.getInputStream();
                            if (inputStream2 != null) {
                                mountScanner = new Scanner(inputStream2);
                                mountLines = mountScanner.useDelimiter("\\A").next().split("\n");
                            } else {
                                mountLines = null;
                            }
                        } catch (IOException | NoSuchElementException e) {
                            e.printStackTrace();
                            mountLines = null;
                        } finally {
                            if (mountScanner != null) {
                                mountScanner.close();
                            }
                            if (mountProcess != null) {
                                mountProcess.destroy();
                            }
                        }
                        boolean writablePaths = false;
                        if (mountLines != null) {
                            int sdk = Build.VERSION.SDK_INT;
                            for (String line : mountLines) {
                                String[] split = line.split(" ");
                                // Above API 23 a line reads like "dev on /system type fs (opts)",
                                // so the mount point is field 2 and the options are field 5. Up to
                                // API 23 a line reads like "dev /system fs opts", which puts them
                                // at fields 1 and 3. Lines with too few fields are logged and
                                // skipped.
                                if ((sdk <= 23 && split.length < 4) || (sdk > 23 && split.length < 6)) {
                                    QLog.e("Error formatting mount line: ".concat(line));
                                } else {
                                    String mountPoint;
                                    String options;
                                    if (sdk > 23) {
                                        mountPoint = split[2];
                                        options = split[5];
                                    } else {
                                        mountPoint = split[1];
                                        options = split[3];
                                    }
                                    String[] paths = {"/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc"};
                                    // 7 is the length of paths.
                                    for (int j = 0; j < 7; j++) {
                                        String path = paths[j];
                                        if (mountPoint.equalsIgnoreCase(path)) {
                                            if (Build.VERSION.SDK_INT > 23) {
                                                // On the newer format the option list is wrapped in
                                                // parentheses, so (ro,seclabel) becomes ro,seclabel
                                                // before it is split on commas.
                                                options = options.replace("(", "").replace(")", "");
                                            }
                                            for (String option : options.split(",")) {
                                                if (option.equalsIgnoreCase("rw")) {
                                                    QLog.v(path + " path is mounted with rw permissions! " + line);
                                                    writablePaths = true;
                                                    // This break leaves only the option loop. The path
                                                    // and line loops keep going, so further rw mounts
                                                    // are still logged.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (!writablePaths) {
                            String tags = Build.TAGS;
                            // test-keys in the build tags counts as root. A null TAGS counts as
                            // having no such tag.
                            if (tags == null || !tags.contains("test-keys")) {
                                Process process = null;
                                boolean suFound;
                                try {
                                    // which prints a path only when su is found on the PATH. Any
                                    // output line counts as found, and any thrown error counts as
                                    // not found.
                                    process = Runtime.getRuntime().exec(new String[]{"which", "su"});
                                    suFound = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null;
                                } catch (Throwable th) {
                                    suFound = false;
                                } finally {
                                    if (process != null) {
                                        process.destroy();
                                    }
                                }
                                if (!suFound) {
                                    // RootBeer's native check: false when its library is not loaded.
                                    boolean nativeRoot = detector.checkForRootNative();
                                    if (!nativeRoot && !detector.checkForMagiskBinary()) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sets stream 3 (STREAM_MUSIC) and stream 2 (STREAM_RING) to half their maximum using integer
     * division, so a maximum of 15 gives 7. Flag 1 is FLAG_SHOW_UI. Any exception is printed and
     * ignored; if the first call throws, the ring stream is left unchanged.
     */
    public static void halveVolume(AjustesDispositivoActivity ajustesDispositivoActivity) {
        AudioManager audioManager = (AudioManager) ajustesDispositivoActivity.getSystemService(Context.AUDIO_SERVICE);
        try {
            audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) / 2, 1);
            audioManager.setStreamVolume(2, audioManager.getStreamMaxVolume(2) / 2, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
