// Stand-in for CameraX's SurfaceRequest (UiTask kind 7, library branch).
package camera;

public class SurfaceTask {
    public android.util.Size size;
    public Completer resultCompleter;

    public void decline() {
    }

    public static class Completer {
        public void complete(Object value) {
        }
    }
}
