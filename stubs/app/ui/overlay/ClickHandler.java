// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.ui.overlay;

public class ClickHandler {
    public <T> T handleClick() {
        return null;
    }
    public void run() {
    }
}
