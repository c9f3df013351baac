// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package future;

public abstract class ObservableFuture extends listenable.ListenableFuture implements java.util.concurrent.Future {
    public void addListener(Runnable listener, java.util.concurrent.Executor executor) {
    }
}
