// Stand-in for appcompat's ToolbarActionBar (library internal): the window callback and menu its menu refresh uses.
package appbar;

import android.view.Menu;

public abstract class ToolbarHost {
    public MenuCallback callback;

    public abstract Menu getMenu();
}
