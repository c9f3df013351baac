// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.ui.tasks;

public class CameraEntry {
    public CameraInfo getCameraInfo() {
        return new CameraInfo();
    }

    public static class CameraInfo {
        public CameraState getCameraState() {
            return new CameraState();
        }
    }

    public static class CameraState {
        public void i(Object observer) {
        }

        public void f(Object observer) {
        }
    }
}
