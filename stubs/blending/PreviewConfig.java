// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package blending;

public class PreviewConfig {
    public boolean initialized;
    public Object glThread;
    public int primaryTextureId;
    public int secondaryTextureId;

    public void addOutputSurface(android.view.Surface surface) {
    }
}
