// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package instrument;

public class CrashGuard {
    public static <T> T isCrashing(java.lang.Class a0) {
        return null;
    }
    public static <T> T handleThrowable(java.lang.Throwable a0, java.lang.Class a1) {
        return null;
    }
}
