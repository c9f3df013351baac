// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package surfaces;

public class SurfaceRequestCallback {
    public SurfaceRequestCallback() {
    }
    public SurfaceRequestCallback(int a0, processing.PreviewProcessor a1, processing.SurfaceOutputImpl a2) {
    }
    public SurfaceRequestCallback(int a0, blending.PreviewHolder a1, processing.SurfaceOutputImpl a2) {
    }
}
