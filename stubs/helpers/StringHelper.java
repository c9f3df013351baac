// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package helpers;

public class StringHelper {
    public static <T> T appendAndBuild(java.lang.StringBuilder a0, java.lang.String a1, java.lang.String a2) {
        return null;
    }
}
