// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package D0;

public class e_2 {
    public <T> T p(int a0) {
        return null;
    }
    public <T> T g() {
        return null;
    }
}
