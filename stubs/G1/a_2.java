// Stand-in for a Facebook SDK CrashShieldHandler internal (minified G1.a_2) reached only by MultiTaskRunnable's library branches.
package G1;

public final class a_2 {
    public static boolean b(Class c) {
        return true;
    }

    public static void a(Throwable t, Class c) {
    }
}
