// Stand-in for Firebase Crashlytics (FirebaseCrashlytics, the crash reporter, not served here): exceptions go to the log.
package reporting;

import android.util.Log;

public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable t) {
        Log.e("ErrorReporter", String.valueOf(t.getMessage()), t);
    }
}
