// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.device;

public class ThreadPools {
    public static <T> T mainThread() {
        return (T) new executors.TaskExecutor();
    }

    public static executors.TaskExecutor getExecutor() {
        return new executors.TaskExecutor();
    }
}
