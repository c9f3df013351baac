// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.ui.tasks;

public class CameraRepository {
    public final Object lock = new Object();
    public Object deinitCompleter;
    public java.util.Set cameras = new java.util.HashSet();
    public Completer releaseCompleter;
    public Object releaseFuture;

    /** CallbackToFutureAdapter.Completer (library internal). */
    public static class Completer {
        public boolean set(Object value) {
            return true;
        }
    }
}
