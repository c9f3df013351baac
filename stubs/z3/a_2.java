// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package z3;

public class a_2 {
    public <T> T cancel(boolean a0) {
        return null;
    }
}
