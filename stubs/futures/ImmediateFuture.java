// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package futures;

public class ImmediateFuture extends listenable.ListenableFuture {
    public ImmediateFuture() {
    }
    public ImmediateFuture(int a0, java.lang.IllegalArgumentException a1) {
    }
    public ImmediateFuture(int a0, app.ui.tasks.SurfaceClosedError a1) {
    }
}
