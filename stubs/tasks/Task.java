// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package tasks;

public class Task extends tasks.TaskImpl {
    public <T> T getException() {
        return null;
    }
    public <T> T getResult() {
        return null;
    }
    public <T> T addOnSuccessListener(exec.DirectExecutor a0, tasks.ContinuationListener a1) {
        return null;
    }
    public <T> T addOnFailureListener(exec.DirectExecutor a0, tasks.ContinuationListener a1) {
        return null;
    }
}
