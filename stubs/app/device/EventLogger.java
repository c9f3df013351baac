// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.device;

public class EventLogger {
    public java.util.HashMap pendingEvents;
    public static long percentile(java.util.ArrayList a0, double a1) {
        return 0L;
    }
    public <T> T getLabel() {
        return null;
    }
}
