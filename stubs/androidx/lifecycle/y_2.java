// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package androidx.lifecycle;

public class y_2 {
    public y_2() {
    }
    public y_2(androidx.lifecycle.z_2 a0, app.ui.tasks.ObserverAdapter a1) {
    }
    public Object b;
}
