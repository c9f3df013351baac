// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package sdktasks;

public class ThreadTask implements Runnable {
    @Override
    public void run() {
    }

    public ThreadTask() {
    }
    public ThreadTask(java.lang.String a0, int a1) {
    }
}
