// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package androidx.fragment.app;

public class F_2 {
    public <T> T v(boolean a0) {
        return null;
    }
}
