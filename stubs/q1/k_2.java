// Stand-in for a Facebook SDK internal (minified q1.k_2) reached only by MultiTaskRunnable's library branches.
package q1;

public final class k_2 {
    public static java.util.HashSet a = new java.util.HashSet();
    public static Object b = new java.util.HashSet();
    public static int e;
    private static final java.util.List LIST = new java.util.ArrayList();

    public static java.util.List b() {
        return LIST;
    }
}
