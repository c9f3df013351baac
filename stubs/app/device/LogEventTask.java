// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.device;

public class LogEventTask implements Runnable {
    public void run() {
    }
    public LogEventTask() {
    }
    public LogEventTask(app.device.EventLogger a0, event.EventEnvelope a1, app.device.EventName a2, java.lang.String a3, int a4) {
    }
}
