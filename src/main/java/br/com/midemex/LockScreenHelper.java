/*
 * Static wrappers that let the MideMex activity show over the lock screen and turn the screen on,
 * plus a factory for a DelegateLastClassLoader over a dex path.
 */
package br.com.midemex;

import dalvik.system.DelegateLastClassLoader;

public abstract class LockScreenHelper {
    public static void placeholder() {
    }

    public static DelegateLastClassLoader createClassLoader(ClassLoader parent, String dexPath) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static void showOverLockScreen(MideMex mideMex) {
        mideMex.setShowWhenLocked(true);
    }

    public static void turnScreenOn(MideMex mideMex) {
        mideMex.setTurnScreenOn(true);
    }
}
