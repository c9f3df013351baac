// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.ui.tasks;

public class CompletionCallback {
    public <T> T onComplete(Object a0) {
        return null;
    }
    public <T> T onComplete(app.ui.tasks.Worker a0) {
        return null;
    }
}
