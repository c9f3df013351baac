// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package menu;

/** appcompat's MenuBuilder as the navigation views perform an item (library internal). */
public class ItemMenu {
    public boolean performItemAction(MenuItemData item, Object presenter, int flags) {
        return false;
    }
}
