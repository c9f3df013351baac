// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package concurrent;

public class Completer {
    public <T> T set(java.lang.Object a0) {
        return null;
    }
    public <T> T setException(java.lang.Throwable a0) {
        return null;
    }
    public CompletionFuture future;
}
