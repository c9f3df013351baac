// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package usecase;

public class PreviewBuilder {
    public PreviewBuilder() {
    }
    public PreviewBuilder(app.ui.tasks.ConfigValidator a0) {
    }
    public Object surfaceExecutor;
    public static Object DEFAULT_SURFACE_EXECUTOR;
    public void setSurfaceProvider(Object provider) {
    }
}
