// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package androidx.lifecycle;

public class x_2 {
    public final Object a = new Object();
    public Object f;
    public static final Object k = new Object();

    public void j(Object value) {
    }
}
