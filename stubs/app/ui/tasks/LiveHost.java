// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.ui.tasks;

public class LiveHost {
    public CameraEntry.CameraState getCameraState() {
        return new CameraEntry.CameraState();
    }
}
