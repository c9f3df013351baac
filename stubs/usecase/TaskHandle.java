// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package usecase;

public class TaskHandle {
    public <T> T attach(java.util.concurrent.Executor a0, usecase.ResultConsumer a1) {
        return null;
    }
}
