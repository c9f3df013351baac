// Stand-in for a Kotlin Intrinsics internal (minified q5.d_2) reached only by MultiTaskRunnable's library branches.
package q5;

public final class d_2 {
    public static void e(Object o, String name) {
    }

    public static void d(Object o, String name) {
    }

    public static void b(Object o) {
    }
}
