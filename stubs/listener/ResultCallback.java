// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package listener;

public class ResultCallback {
    public ResultCallback() {
    }
    public ResultCallback(int a0, app.task.DispatchTask a1) {
    }
}
