// Stand-in for a CameraX camera2 Camera2CameraImpl internal (minified r.y_2) reached only by MultiTaskRunnable's library branches.
package r;

public class y_2 {
    public F f_2 = new F();

    public void w(String message, Throwable t) {
    }

    public void M() {
    }

    public static class F {
        public Object Q_3 = new java.util.LinkedHashMap();
    }
}
