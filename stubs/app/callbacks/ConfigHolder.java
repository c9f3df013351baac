// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.callbacks;

public class ConfigHolder {
    public <T> T enqueue(app.image.CameraImage a0) {
        return null;
    }
    public Object liveData;
    public Object task;
    public Object handler;
}
