// Stand-in for CameraX's SurfaceViewImplementation (UiTask kind 7, library branch).
package surface;

public class SurfaceViewHost {
    public SurfaceRequestHandler surfaceCallback;
    public android.view.SurfaceView surfaceView;
}
