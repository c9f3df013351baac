// Stand-in for appcompat's MenuBuilder (library internal): a menu whose change notices can be held back.
package menu;

import android.view.Menu;

public interface PanelMenu extends Menu {
    void pauseUpdates();

    void resumeUpdates();
}
