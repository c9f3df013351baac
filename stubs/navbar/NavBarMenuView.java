// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package navbar;

public class NavBarMenuView {
    public Object presenter;
    public menu.ItemMenu menu;
}
