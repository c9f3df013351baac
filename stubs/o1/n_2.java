// Stand-in for a Facebook SDK FlushReason internal (minified o1.n_2) reached only by MultiTaskRunnable's library branches.
package o1;

public enum n_2 {
    EVENT_THRESHOLD
}
