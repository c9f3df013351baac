// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package androidx.core.app;

public class g_2 {
    public static java.lang.reflect.Method d;
    public static java.lang.reflect.Method e;
}
