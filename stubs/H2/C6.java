// Stand-in for a Facebook SDK internal (minified H2.C6) reached only by MultiTaskRunnable's library branches.
package H2;

public final class C6 {
    public static n1.b_2 b() {
        return null;
    }
}
