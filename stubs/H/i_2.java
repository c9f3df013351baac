// Stand-in for a CameraX internal (minified H.i_2) reached only by MultiTaskRunnable's library branches.
package H;

public final class i_2 {
    public static void e(Object future, c0.i_2 completer) {
    }
}
