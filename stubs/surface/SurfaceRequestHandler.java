// Stand-in for CameraX's SurfaceViewImplementation.SurfaceRequestCallback (UiTask kind 7, library branch).
package surface;

public class SurfaceRequestHandler {
    public boolean skipNextRequest;
    public camera.SurfaceTask request;
    public app.ui.tasks.CandidaturaActionCallback listener;
    public android.util.Size targetSize;
    public boolean completed;
    public SurfaceViewHost owner;

    public void clearRequest() {
    }

    /**
     * Always false in this stub, unlike CameraX, which returns true once it has handed the surface
     * over.
     */
    public boolean tryComplete() {
        return false;
    }
}
