// Stand-in for a Facebook SDK internal (minified H2.h6) reached only by MultiTaskRunnable's library branches.
package H2;

public final class h6 {
    public static java.util.List a(o1.e_2 event) {
        return java.util.Collections.singletonList(event);
    }
}
