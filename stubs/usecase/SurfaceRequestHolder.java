// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package usecase;

public class SurfaceRequestHolder {
    public android.util.Size resolution;
    public <T> T addCancellationListener(threading.CameraConfig a0, app.callbacks.CallbackAdapter2 a1) {
        return null;
    }
    public boolean primary;
    public <T> T provideSurface(android.view.Surface a0, threading.CameraConfig a1, processing.PreviewStateListener a2) {
        return null;
    }
    public <T> T provideSurface(android.view.Surface a0, threading.CameraConfig a1, blending.TextureListener a2) {
        return null;
    }
    public void provideSurface(android.view.Surface surface, java.util.concurrent.Executor executor, Object resultListener) {
    }
}
