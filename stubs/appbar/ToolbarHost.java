// Stand-in for appcompat's ToolbarActionBar (library internal): the window callback and menu its menu refresh uses.
package appbar;

import android.view.Menu;
import android.view.Window;

public abstract class ToolbarHost {
    public Window.Callback callback;

    public abstract Menu getMenu();
}
