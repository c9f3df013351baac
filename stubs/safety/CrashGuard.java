// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package safety;

public class CrashGuard {
    public static <T> T isDisabled(app.ui.overlay.ActionClickListener a0) {
        return null;
    }
    public static <T> T report(java.lang.Throwable a0, app.ui.overlay.ActionClickListener a1) {
        return null;
    }
}
