// Stand-in for a Facebook SDK internal (minified p3.e_2) reached only by MultiTaskRunnable's library branches.
package p3;

public final class e_2 {
    public static o1.j_2 g() {
        return o1.j_2.AUTO;
    }
}
