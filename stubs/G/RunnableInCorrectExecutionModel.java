// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package G;

public class RunnableInCorrectExecutionModel implements Runnable {
    public final java.util.concurrent.atomic.AtomicReference delegate = new java.util.concurrent.atomic.AtomicReference();

    @Override
    public void run() {
    }
}
