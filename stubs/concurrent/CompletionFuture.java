// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package concurrent;

public class CompletionFuture {
    public <T> T addListener(relay.ForwardingTask a0, exec.DirectExecutor a1) {
        return null;
    }
}
