// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package processing;

public class PreviewProcessor implements android.graphics.SurfaceTexture.OnFrameAvailableListener {
    public threading.CameraConfig executor;
    public previewprocessing.PreviewState state;
    public java.util.Map outputSurfaces = new java.util.HashMap();
    public int inputSurfaceCount;
    public android.os.Handler handler;

    @Override
    public void onFrameAvailable(android.graphics.SurfaceTexture surfaceTexture) {
    }
}
