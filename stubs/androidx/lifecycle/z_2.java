// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package androidx.lifecycle;

public class z_2 {
    public <T> T d() {
        return null;
    }
    public <T> T f(androidx.lifecycle.y_2 a0) {
        return null;
    }
}
