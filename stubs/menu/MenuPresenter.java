// Stand-in for appcompat's internal MenuBuilder.Callback (library internal).
package menu;

import android.view.MenuItem;

public interface MenuPresenter {
    void openOrClosePanel(MenuBuilder menu);

    boolean onMenuNavigationSelected(MenuBuilder menu, MenuItem item);
}
