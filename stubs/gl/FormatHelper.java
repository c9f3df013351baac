// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package gl;

public class FormatHelper {
    public static <T> T checkInitialized(java.lang.Object a0, boolean a1) {
        return null;
    }
    public static <T> T checkGlThread(java.lang.Object a0) {
        return null;
    }
}
