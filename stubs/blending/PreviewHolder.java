// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package blending;

public class PreviewHolder {
    public boolean inputSurfaceCount;
    public previewprocessing.PreviewState state;
    public java.util.concurrent.Executor executor;
    public Object primaryTexture;
    public Object secondaryTexture;
    public provider.DeferredHandler handler;
    public Object outputSurfaces;
}
