// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package navbar;

public class NavBarItemView extends android.view.View {
    public NavBarItemView(android.content.Context context) {
        super(context);
    }

    public menu.MenuItemData getItemData() {
        return null;
    }
}
