// Stand-in for a Facebook SDK internal (minified H2.A5) reached only by MultiTaskRunnable's library branches.
package H2;

public final class A5 {
    public static Object a(Object task) {
        return task;
    }
}
