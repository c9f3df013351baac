// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package callback;

public class KindedCallback {
    public Object value;
    public KindedCallback() {
    }
    public KindedCallback(int a0, concurrent.Completer a1) {
    }
}
