// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package menu;

public class MenuItemData {
    public boolean isCheckable() {
        return false;
    }

    public void setChecked(boolean checked) {
    }

    public boolean collapseActionView() {
        return false;
    }
}
