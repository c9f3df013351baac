// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package usecase;

public class ConfigMarker {
    public ConfigMarker() {
    }
    public ConfigMarker(app.ui.tasks.SessionConfig a0) {
    }
    public Object lock;
    public usecase.TaskHandle handle;
    public Object listener;
    public <T> T prepare() {
        return null;
    }
    public java.util.concurrent.Executor executor;
}
