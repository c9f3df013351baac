// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.model;

public class SlaveState {
    public static java.util.HashMap keyMapping;
    public SlaveState() {
    }
    public SlaveState(java.util.HashMap a0) {
    }
}
