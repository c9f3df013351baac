// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package imageformats;

public class OutputFormat extends usecase.CameraSelector {
    public static imageformats.OutputFormat DEFAULT;
    public static imageformats.OutputFormat YUV;
}
