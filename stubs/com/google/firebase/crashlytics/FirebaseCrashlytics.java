// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (library not served): the crash reports go nowhere.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
    }

    public void log(String message) {
    }

    public void setCustomKey(String key, String value) {
    }
}
