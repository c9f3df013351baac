// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package processing;

public class SurfaceOutputImpl {
    public android.view.Surface getSurface(threading.CameraConfig a0, surfaces.SurfaceRequestCallback a1) {
        return null;
    }
}
