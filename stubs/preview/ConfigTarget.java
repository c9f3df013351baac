// Stand-in for a CameraX internal mutable config (UiTask kind 5, library branch).
package preview;

public class ConfigTarget {
}
