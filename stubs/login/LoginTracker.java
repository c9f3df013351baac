// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package login;

public class LoginTracker {
    public Logger logger = new Logger();

    /** The Facebook SDK's InternalAppEventsLogger (library not served). */
    public static class Logger {
        public void log(String event, android.os.Bundle params) {
        }
    }
}
