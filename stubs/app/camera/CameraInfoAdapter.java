// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.camera;

public class CameraInfoAdapter {
    public FlashUnit flashUnit = new FlashUnit();

    /** The camera's flash availability (library internal): no camera, no flash here. */
    public static class FlashUnit {
        public boolean isAvailable() {
            return false;
        }
    }
}
