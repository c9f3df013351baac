// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package tasks;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class TaskImpl extends Task {
    public boolean canceled;
    public ArrayList listeners = new ArrayList();

    public void flushIfComplete() {
    }

    public void setResult(Object result) {
    }

    public void setException(Exception e) {
    }

    public void setCanceled() {
    }

    public Task addOnCompleteListener(Executor executor, Object listener) {
        return this;
    }
}
