// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package blending;

public class TextureListener {
    public TextureListener() {
    }
    public TextureListener(blending.PreviewHolder a0, android.graphics.SurfaceTexture a1, android.view.Surface a2) {
    }
}
