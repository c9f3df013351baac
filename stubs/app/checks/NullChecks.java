// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.checks;

public class NullChecks {
    public static <T> T checkParameter(app.login.LoginFragment a0, java.lang.String a1) {
        return null;
    }
    public static <T> T checkParameter(com.facebook.internal.Q_2 a0, java.lang.String a1) {
        return null;
    }
}
