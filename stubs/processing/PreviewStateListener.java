// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package processing;

public class PreviewStateListener {
    public PreviewStateListener() {
    }
    public PreviewStateListener(processing.PreviewProcessor a0, usecase.SurfaceRequestHolder a1, android.graphics.SurfaceTexture a2, android.view.Surface a3) {
    }
}
