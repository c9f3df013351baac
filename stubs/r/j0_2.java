// Stand-in for CameraX camera2's internal CaptureSession (minified r.j0): lock, open state, surfaces, debug log.
package r;

import java.util.List;

public class j0_2 {
    public final Object p = new Object();
    public List<E.b0_2> q;

    public boolean m() {
        return false;
    }

    public void k(String message) {
    }
    public U u = new U();
    public Y_2 b;

    public void p() {
    }

    public static class U {
        public void l() {
        }
    }
}
