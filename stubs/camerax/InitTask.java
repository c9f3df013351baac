// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package camerax;

public class InitTask implements Runnable {
    public InitTask(Object initializer, android.content.Context context, java.util.concurrent.Executor executor, int mode, Object completer, long startTime) {
    }

    @Override
    public void run() {
    }
}
