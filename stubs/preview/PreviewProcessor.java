// Stand-in for a CameraX internal preview processor (UiTask kind 4, library branch).
package preview;

public class PreviewProcessor {
    public boolean running;
}
