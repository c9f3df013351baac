// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package blending;

public class PreviewHolder implements android.graphics.SurfaceTexture.OnFrameAvailableListener {
    public int inputSurfaceCount;
    public PreviewConfig state;
    public threading.CameraConfig executor;
    public Object primaryTexture;
    public Object secondaryTexture;
    public android.os.Handler handler;
    public java.util.Map outputSurfaces = new java.util.HashMap();

    @Override
    public void onFrameAvailable(android.graphics.SurfaceTexture surfaceTexture) {
    }
}
