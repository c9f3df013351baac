// Stand-in for a CameraX internal (minified H.i_2) reached only by MultiTaskRunnable's library branches.
package H;

public final class i_2 {
    public static void e(Object future, c0.i_2 completer) {
    }

    /** Futures.transformAsync (library internal): chained on a future that never completes here. */
    public static futures.FutureWrapper g(z3.a_2 future, Object function, java.util.concurrent.Executor executor) {
        return new futures.FutureWrapper();
    }

    /** Futures.nonCancellationPropagating (library internal). */
    public static z3.a_2 d(z3.a_2 future) {
        return future;
    }
}
