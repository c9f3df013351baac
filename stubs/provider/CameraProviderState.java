// Stand-in for CameraX's ProcessCameraProvider internal state (CameraX not served): its lock and futures.
package provider;

public class CameraProviderState {
    public final Object lock = new Object();
    public Object initializeFuture;
    public Object shutdownFuture;
    public Object cameraState;
}
