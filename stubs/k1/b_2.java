// Stand-in for a Facebook SDK internal (minified k1.b_2) reached only by MultiTaskRunnable's library branches.
package k1;

public interface b_2 {
    default void k(String value) {
    }
}
