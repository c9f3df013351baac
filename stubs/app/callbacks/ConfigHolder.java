// Stand-in for a CameraX internal config merger (UiTask kind 5, library branch).
package app.callbacks;

public class ConfigHolder {
    public void applyEntry(preview.ConfigTarget target, java.util.Map.Entry entry) {
    }
}
