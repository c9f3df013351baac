// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package menu;

public class MenuItemData {
    public <T> T isCheckable() {
        return null;
    }
    public <T> T setChecked(boolean a0) {
        return null;
    }
    public <T> T collapseActionView() {
        return null;
    }
}
