// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package tasks;

import java.util.concurrent.Executor;

public class Task {
    public Exception getException() {
        return null;
    }

    public Object getResult() {
        return null;
    }

    public Task addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        return this;
    }

    public Task addOnFailureListener(Executor executor, OnFailureListener listener) {
        return this;
    }
}
