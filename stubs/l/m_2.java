// Stand-in for ActionMenuView.OnMenuItemClickListener (library internal, minified l.m_2).
package l;

import android.view.MenuItem;

public interface m_2 {
    boolean onMenuItemClick(MenuItem item);
}
