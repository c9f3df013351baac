// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package actionmode;

public class ActionModeHandle {
    public <T> T finish() {
        return null;
    }
}
