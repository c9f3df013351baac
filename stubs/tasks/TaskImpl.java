// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package tasks;

public class TaskImpl {
    public boolean canceled;
    public Object listeners;
    public <T> T flushIfComplete() {
        return null;
    }
    public <T> T addOnSuccessListener(exec.DirectExecutor a0, tasks.ChipGroupHolder a1) {
        return null;
    }
    public <T> T addOnFailureListener(exec.DirectExecutor a0, tasks.ChipGroupHolder a1) {
        return null;
    }
    public <T> T setResult(java.lang.Object a0) {
        return null;
    }
    public <T> T setException(java.lang.Exception a0) {
        return null;
    }
    public <T> T setException(java.lang.RuntimeException a0) {
        return null;
    }
    public <T> T addOnCompleteListener(java.lang.Object a0, listener.ResultCallback a1) {
        return null;
    }
}
