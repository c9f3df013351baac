// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package tasks;

public class ChipGroupHolder extends tasks.OnCanceledListener {
    public Object lock;
    public Object listener;
    public <T> T onFailure(java.lang.Exception a0) {
        return null;
    }
    public <T> T onFailure(tasks.RuntimeExecutionException a0) {
        return null;
    }
    public <T> T onCanceled() {
        return null;
    }
    public <T> T onFailure(java.lang.NullPointerException a0) {
        return null;
    }
    public ChipGroupHolder() {
    }
    public ChipGroupHolder(exec.DirectExecutor a0, tasks.OnCanceledListener a1) {
    }
}
