// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package camerax;

public class CameraInitializer {
    public java.util.concurrent.Executor executor;
    public Object state;

    public CameraInitializer() {
    }

    public CameraInitializer(android.content.Context context, Object config) {
    }
}
