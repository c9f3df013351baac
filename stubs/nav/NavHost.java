// Stand-in for material's internal navigation menu presenter (library internal): its menu, chosen id and callback.
package nav;

import menu.MenuBuilder;
import menu.MenuCallback;

public class NavHost {
    public MenuBuilder currentMenu;
    public int selectedId;
    public MenuCallback callback;
}
