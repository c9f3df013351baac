// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package androidx.camera.lifecycle;

public class b_2 {
    public b_2() {
    }

    public b_2(Object initializer) {
    }

    public <T> T e(java.lang.Object a0) {
        return null;
    }
}
