// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package previewprocessing;

public class PreviewState extends processing.PreviewState {
    public Object inputSurface;
    public Object outputSurface;
    public Object outputFormat;
    public Object transform;
    public <T> T applyFormat(java.lang.Object a0) {
        return null;
    }
    public void addOutputSurface(android.view.Surface a0) {
        return;
    }
}
