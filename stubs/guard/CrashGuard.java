// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package guard;

public class CrashGuard {
    public static boolean isDisabled(app.task.DispatchTask a0) {
        return false;
    }
    public static boolean isDisabled(com.facebook.login.widget.LoginButton a0) {
        return false;
    }
    public static void handle(java.lang.Throwable a0, com.facebook.login.widget.LoginButton a1) {
    }
    public static void handle(java.lang.Throwable a0, app.task.DispatchTask a1) {
    }
}
