// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.task;

import future.ObservableFuture;

public class TransformFuture extends ChainingFuture implements Runnable {
    public void run() {
    }

    public ObservableFuture inputFuture;

    public boolean cancel(boolean mayInterrupt) {
        return false;
    }
    public TransformFuture() {
    }
    public TransformFuture(app.task.FutureSource a0, future.ObservableFuture a1) {
    }
}
