// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package androidx.lifecycle;

public class x_2 {
    public int a;
    public java.util.ArrayDeque f;
    public static java.util.ArrayDeque k;
    public <T> T j(java.lang.Object a0) {
        return null;
    }
}
