// Stand-in for a CameraX internal config holder that R8 merged into the app's switch-on-kind classes (UiTask kind 5 and the callbacks' library branches).
package app.callbacks;

public class ConfigHolder {
    public ConfigHolder() {
    }

    public ConfigHolder(Object state, Object initializer, Object owner, int kind, boolean flag) {
    }

    public Object liveData;
    public Object task;
    public Object handler;

    public void applyEntry(preview.ConfigTarget target, java.util.Map.Entry entry) {
    }

    public <T> T enqueue(app.image.CameraImage a0) {
        return null;
    }
}
