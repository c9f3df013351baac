// Stand-in for CameraX's internal Logger (UiTask kind 7, library branch).
package app.device;

public final class Logger {
    public static void debug(String tag, String message) {
    }
}
