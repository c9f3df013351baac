// Stand-in for CameraX's internal Logger (UiTask kind 7 and other library branches).
package app.device;

public final class Logger {
    public static void debug(String tag, String message) {
    }

    public static void info(String tag, String message) {
    }

    public static void error(String tag, String message) {
    }

    public static void d(String tag, String message, RuntimeException e) {
    }
}
