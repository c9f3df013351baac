// Stand-in for a Facebook SDK internal (minified H2.c7) reached only by MultiTaskRunnable's library branches.
package H2;

public final class c7 {
    public static Object a(String tree, n1.b_2 token, Object appId) {
        return null;
    }
}
