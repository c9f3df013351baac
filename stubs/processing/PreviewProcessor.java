// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package processing;

public class PreviewProcessor {
    public java.util.concurrent.Executor executor;
    public previewprocessing.PreviewState state;
    public Object outputSurfaces;
    public boolean inputSurfaceCount;
    public provider.DeferredHandler handler;
}
