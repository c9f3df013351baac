// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package tasks;

import exec.DirectExecutor;

import java.util.concurrent.Executor;

public class TaskExecutors {
    public static Executor MAIN_THREAD;
    public static DirectExecutor DIRECT;
}
