// Stand-in for a Facebook SDK internal (minified o1.i_2) reached only by MultiTaskRunnable's library branches.
package o1;

public final class i_2 {
    public static void b(b_2 pair, r_2 state) {
    }
}
