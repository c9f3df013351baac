// Stand-in for the Facebook SDK's FacebookSdk (library not served; Facebook login is not rebuilt): keeps the application context.
package executor;

import android.content.Context;

public final class ExecutorHub {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context appContext() {
        return context;
    }
}
