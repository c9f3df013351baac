// Stand-in for the Facebook SDK's CrashShieldHandler (library not served): no object is ever marked crashing; a throwable it is handed is dropped.
package com.facebook.internal.instrument.crashshield;

public final class CrashShieldHandler {
    public static boolean isObjectCrashing(Object o) {
        return false;
    }

    public static void handleThrowable(Throwable e, Object o) {
    }
}
