// Stand-in for a CameraX camera2 internal (minified r.j_2) reached only by MultiTaskRunnable's library branches.
package r;

public class j_2 {
    public boolean a(android.hardware.camera2.TotalCaptureResult result) {
        return false;
    }
}
