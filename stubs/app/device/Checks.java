// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.device;

public class Checks {
    public static <T> T checkState(java.lang.String a0, boolean a1) {
        return null;
    }
}
