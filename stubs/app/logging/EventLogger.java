// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.logging;

public class EventLogger {
    public EventLogger() {
    }
    public EventLogger(android.content.Context a0, java.lang.String a1) {
    }
    public <T> T logEvent(java.lang.String a0, Object a1) {
        return null;
    }
}
