// Stand-in for a Facebook SDK AppEventQueue internal (minified o1.h_2) reached only by MultiTaskRunnable's library branches.
package o1;

public final class h_2 {
    public static AppEventCollection a;
    public static java.util.concurrent.ScheduledFuture c;
    public static java.util.concurrent.ScheduledExecutorService b;
    public static Runnable d;

    public static void d(n_2 reason) {
    }
}
