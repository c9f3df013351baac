// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.task;

import future.ObservableFuture;

public class TransformFuture extends ChainingFuture {
    public ObservableFuture inputFuture;

    public boolean cancel(boolean mayInterrupt) {
        return false;
    }
}
