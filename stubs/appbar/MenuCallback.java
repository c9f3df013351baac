// Stand-in for the Window.Callback that appcompat's ToolbarActionBar keeps (library internal).
package appbar;

import android.view.Menu;
import android.view.View;

public interface MenuCallback {
    boolean onCreatePanelMenu(int featureId, Menu menu);

    boolean onPreparePanel(int featureId, View view, Menu menu);
}
