// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package G1;

public class CrashGuard {
    public static <T> T isObjectCrashing(app.dispatch.DispatchTask a0) {
        return null;
    }
    public static <T> T handleThrowable(java.lang.Throwable a0, app.dispatch.DispatchTask a1) {
        return null;
    }
}
