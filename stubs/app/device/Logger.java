// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.device;

public class Logger {
    public static <T> T debug(java.lang.String a0, java.lang.String a1) {
        return null;
    }
    public static <T> T info(java.lang.String a0, java.lang.String a1) {
        return null;
    }
    public static <T> T error(java.lang.String a0, java.lang.String a1) {
        return null;
    }
    public static <T> T d(java.lang.String a0, java.lang.String a1, java.lang.RuntimeException a2) {
        return null;
    }
}
