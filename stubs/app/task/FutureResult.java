// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.task;

import future.ObservableFuture;

import java.util.concurrent.TimeUnit;

public class FutureResult extends ObservableFuture {
    public static FutureResult NULL_RESULT = new FutureResult(0, null);
    private final Object value;

    public FutureResult(int kind, Object value) {
        this.value = value;
    }

    public boolean cancel(boolean mayInterrupt) {
        return false;
    }

    public boolean isCancelled() {
        return false;
    }

    public boolean isDone() {
        return true;
    }

    public Object get() {
        return value;
    }

    public Object get(long timeout, TimeUnit unit) {
        return value;
    }
}
